package com.steelkiwi.cropiwa.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Stand-in for cropiwa's crop result receiver (kept under the obfuscated names its callers use):
 * registered in the app, it hands the crop screen's result to its listener, together with the tag
 * given with the listener.
 */
public class CropIwaResultReceiver extends BroadcastReceiver {
    private static final String ACTION = "com.steelkiwi.cropiwa.CROP_RESULT";
    private static final String EXTRA_URI = "uri", EXTRA_ERROR = "error";

    /** Told of the cropped image's Uri, or of the failure. */
    public interface a {
        void a(Uri uri, int tag);

        void a(Throwable error, int tag);
    }

    /** The same result under its unobfuscated name, as a crop host implements it. */
    public interface Listener {
        /**
         * Only the success callback is declared here; cropiwa's own Listener also has
         * onCropFailed(Throwable).
         */
        void onCropSuccess(Uri croppedUri);
    }

    private a listener;
    private int tag;

    /** Sends the cropped image's Uri to the registered receivers. */
    public static void onCropCompleted(Context context, Uri uri) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION).putExtra(EXTRA_URI, uri));
    }

    /** Sends the crop's failure to the registered receivers. */
    public static void onCropFailed(Context context, Throwable error) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION).putExtra(EXTRA_ERROR, error));
    }

    public void a(a listener, int tag) {
        this.listener = listener;
        this.tag = tag;
    }

    /** Registers for results. */
    public void a(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION));
    }

    /** Unregisters. */
    public void b(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        Uri uri = intent.getParcelableExtra(EXTRA_URI);
        if (uri != null) {
            listener.a(uri, tag);
        } else {
            listener.a((Throwable) intent.getSerializableExtra(EXTRA_ERROR), tag);
        }
    }
}
