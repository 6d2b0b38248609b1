/*
 * Wraps one private SharedPreferences file, "app_prefs", behind a lazily created process-wide
 * instance. Its typed getters take defaults, and its putters each commit one key with apply(). The
 * same class also empties the app's cache directory by recursive deletion.
 */
package com.midalio.android.fate_it.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.midalio.android.fate_it.App;

import java.io.File;

/** The app's stored settings and flags (one SharedPreferences file), and the cache clean-up. */
public class PrefsUtil {
    /**
     * Created on the first getInstance() call from App.getAppContext(). The accessor is
     * synchronized, so concurrent first calls still end up sharing one instance.
     */
    private static PrefsUtil instance;
    private final SharedPreferences prefs;

    private PrefsUtil(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized PrefsUtil getInstance() {
        if (instance == null) {
            instance = new PrefsUtil(App.getAppContext());
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Each put opens its own editor and applies it. The next get on this instance sees the new
     * value at once, while the disk write happens asynchronously.
     */
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** Removes every stored setting. */
    public void clearData() {
        // After this, every key reads back as the caller's default; for example, getBoolean(key)
        // returns false.
        prefs.edit().clear().apply();
    }

    /** Deletes the files in the app's cache directory. */
    public void clearCache() {
        deleteContents(App.getAppContext().getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles() returns null when dir is not a directory or cannot be listed, which ends
        // that branch of the recursion.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A directory is emptied before its own delete() runs, because File.delete() only
                // removes empty directories. The cache directory passed in by clearCache is itself
                // kept.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
