/*
 * Reads the app's own manifest meta-data through PackageManager on every call, with "official" as
 * the fallback.
 */
package com.midalio.android.fate_it.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.midalio.android.fate_it.App;

/** The distribution channel this build was made for: the manifest's UMENG_CHANNEL meta-data. */
public class DeviceChannel {

    public static String getChannel() {
        Context context = App.getAppContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Read with get and String.valueOf because a meta-data value may be a number rather
            // than a string.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing key and a failed lookup both fall through to here.
        return "official";
    }
}
