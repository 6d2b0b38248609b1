/*
 * Prefers the system ANDROID_ID; only when that is null or empty does it use a random UUID kept in
 * the "device" preferences.
 */
package com.midalio.android.fate_it.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/** A stable id of this device: ANDROID_ID, or an id made once and kept when there is none. */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        // Made on first need and saved with apply, so later calls read the same UUID back instead
        // of making another.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
