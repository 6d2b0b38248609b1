package com.xrzs.media.call.util;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the maker's call library: runs work on the main thread. */
public class MainHandler {
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
