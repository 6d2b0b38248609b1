/*
 * Wraps one content Uri for a report picture; the field is final, so a Report never points to
 * another picture.
 */
package com.midalio.android.fate_it.bean;

import android.net.Uri;

/** A picture attached to a report, by its content address. */
public class Report {
    private final Uri uri;

    public Report(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
