/*
 * Upload callbacks: a start, then a success with a Uri, a failure with code and message, or an
 * error with a message only.
 */
package com.midalio.android.fate_it.v;

import android.net.Uri;

/**
 * A screen that shows the state of a photo upload.
 */
public interface PhotoView {

    void onUploadStart();

    void onUploadSuccess(Uri uri);

    void onUploadFailed(String errCode, String errMsg);

    void onUploadError(String errMsg);
}
