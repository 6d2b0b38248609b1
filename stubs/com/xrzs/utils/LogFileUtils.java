package com.xrzs.utils;

import android.os.Environment;

import java.io.File;

/** Stand-in for the maker's utilities: where the call engine writes its log. */
public class LogFileUtils {
    public static String getLogFilePath() {
        return new File(Environment.getExternalStorageDirectory(), "xrzs/log/agora-rtc.log").getAbsolutePath();
    }
}
