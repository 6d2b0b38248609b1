/*
 * Wraps an OkHttp call so that callers of HttpClient.execute can cancel a running download; a
 * cancelled download ends in the callback's onError with code -1.
 */
package com.midalio.android.fate_it.net;

/**
 * Handle of a request started by {@link HttpClient#execute}; it can be cancelled.
 */
public class Call {

    private final okhttp3.Call call;

    /**
     * Package-private, so only code in this package builds handles.
     */
    Call(okhttp3.Call call) {
        this.call = call;
    }

    public void cancel() {
        call.cancel();
    }

    public boolean isCanceled() {
        return call.isCanceled();
    }
}
