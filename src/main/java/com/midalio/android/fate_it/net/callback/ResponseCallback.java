/*
 * Subclasses need a concrete type argument on their class, because ApiClient reads T from the
 * subclass's generic superclass. Missing or null data reaches onResponse as null, and network
 * failures use code "-1".
 */
package com.midalio.android.fate_it.net.callback;

/**
 * Answer of an ApiClient call, parsed into T (the server's "data"; a String gets it as text).
 * onAsyncResponse runs on the worker thread, then onResponse or onFailure on the main thread.
 */
public abstract class ResponseCallback<T> {

    public abstract void onResponse(T response);

    public void onAsyncResponse(T response) {
    }

    /** code is the server's code, or a network code when it could not be reached. */
    public abstract void onFailure(String code, String msg);
}
