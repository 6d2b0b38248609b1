/*
 * Tells whether the device runs Honeycomb, API level 11, or later.
 */
package com.media.util;

import android.os.Build;

/** Platform version checks for the recorder. */
public class SdkVersion {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
