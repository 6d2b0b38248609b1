/*
 * Two encoders giving single-line Base64 (NO_WRAP, no line breaks): one compresses a Bitmap to
 * JPEG first, the other streams a file's raw bytes unchanged.
 */
package com.midalio.android.fate_it.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Base64 text of an image, for upload in a form field. */
public class Base64Util {

    /** The bitmap as JPEG, in Base64. */
    public static String encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100; the output is JPEG whatever format the bitmap came from.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The file's bytes in Base64, or null when it cannot be read. */
    public static String encode(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(new File(path))) {
            // Reads in 8 KB chunks, but the whole file ends up in one byte array before encoding.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A missing or unreadable file gives null instead of throwing, so callers must check.
            return null;
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
