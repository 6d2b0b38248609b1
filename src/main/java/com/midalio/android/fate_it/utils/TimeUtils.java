/*
 * Formats epoch milliseconds as a local date and time to the minute.
 */
package com.midalio.android.fate_it.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Time display. */
public class TimeUtils {

    /** A time in milliseconds as "yyyy-MM-dd HH:mm". */
    public static String formatTime(long millis) {
        // Builds a new SimpleDateFormat on every call, so no formatter is shared between threads;
        // the default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
