/*
 * Loads a raw resource fully into memory and decodes it as UTF-8 text, turning read errors into a
 * null result.
 */
package com.midalio.android.fate_it.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads app resources. */
public class ResourceUtils {

    /** The raw resource's text (UTF-8), or null when it cannot be read. */
    public static String readRawResource(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8 KB chunks until read() returns -1. The bytes are decoded only once, at
            // the end, so a multi-byte character split across two chunks stays intact.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
