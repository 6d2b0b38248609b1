/*
 * Callback contract for one upload: repeated progress reports with a 0-to-1 fraction, then a
 * success or an error, each with the upload's state.
 */
package com.midalio.android.fate_it.net.callback;

/**
 * Progress and result of a file upload (ApiClient.uploadFile), called on the main thread.
 */
public interface UploadCallback {

    /** overall runs from 0 to 1. */
    void onProgress(UploadProgress progress, double overall);

    void onSuccess(UploadProgress progress);

    void onError(UploadProgress progress, int errorCode, String errorMessage);
}
