/*
 * Receives the outcome of a download; HttpClient.execute passes the written target file to
 * onResponse.
 */
package com.midalio.android.fate_it.net;

/**
 * Result of a request run by {@link HttpClient}: called on the client's worker thread.
 */
public interface Callback<T> {

    void onResponse(T result);

    void onError(HttpError error);
}
