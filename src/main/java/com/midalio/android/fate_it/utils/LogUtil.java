/*
 * Debug-level logging under a fixed tag.
 */
package com.midalio.android.fate_it.utils;

import android.util.Log;

/** Debug logging under one tag. */
public class LogUtil {
    private static final String TAG = "fate_it";

    public static void d(String message) {
        // String.valueOf makes a null message print as null.
        Log.d(TAG, String.valueOf(message));
    }
}
