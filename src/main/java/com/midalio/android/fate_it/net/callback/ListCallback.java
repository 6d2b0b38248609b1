/*
 * Receives a list parsed from the answer's data, and missing or null data arrives as an empty
 * list. onAsyncResponse can be overridden for worker-thread work before onResponse.
 */
package com.midalio.android.fate_it.net.callback;

import java.util.List;

/**
 * Answer of an ApiClient call whose "data" is a list of T; threads as in ResponseCallback.
 */
public abstract class ListCallback<T> {

    public abstract void onResponse(List<T> list);

    public void onAsyncResponse(List<T> list) {
    }

    public abstract void onFailure(String code, String msg);
}
