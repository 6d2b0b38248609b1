/*
 * Holds one content uri so callers don't rebuild it; the class is never instantiated.
 */
package com.midalio.android.fate_it.download;

import android.net.Uri;

/** The address of DownloadProvider's "downloads" table. */
public final class MyDownloads {
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    private MyDownloads() {
    }
}
