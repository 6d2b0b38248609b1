package com.midalio.android.fate_it.utils;

import android.os.Environment;

import java.io.File;

/** The app's folders on external storage; each path ends with a separator and exists. */
public class PathUtils {

    private static String dir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "com.ralrarix.xl/" + name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getVideoDir() {
        return dir("Videos");
    }

    public static String getThumbnailDir() {
        return dir("Thumbnails");
    }

    public static String getDownloadDir() {
        return dir("Download");
    }
}
