/*
 * Sends and subscribes to broadcasts through LocalBroadcastManager, so these intents stay inside
 * the app's process. register() filters on ACTION_PAY_SUCCESS only, so a receiver added through it
 * does not get the visit broadcast.
 */
package com.midalio.android.fate_it.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/** In-app broadcasts: a diamond/coin payment succeeded, and a user's profile was visited. */
public class ReceiverUtils {
    public static final String ACTION_PAY_SUCCESS = "pay_diamond_success";
    public static final String ACTION_VISIT = "visit_other";

    /** Registers receiver for the pay-success broadcast. */
    public static void register(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_PAY_SUCCESS));
    }

    /**
     * Pass the same receiver object that was given to register(); unregisterReceiver drops it from
     * every filter it was added with.
     */
    public static void unregister(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * sendBroadcast returns immediately, and the registered receivers run later on the main
     * thread.
     */
    public static void notifyPaySuccess(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PAY_SUCCESS));
    }

    /** Tells the app that the user with this uid was visited (extra "uid", a long). */
    public static void notifyVisit(Context context, long uid) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_VISIT).putExtra("uid", uid));
    }
}
