/*
 * Copies a file byte for byte, making the target's folders first through PathUtils.prepareFile.
 */
package com.midalio.android.fate_it.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File copying. */
public class FileUtils {

    public static void copy(String from, String to) throws IOException {
        PathUtils.prepareFile(to);
        // Both streams close even on failure; an existing target is overwritten, and any
        // IOException reaches the caller.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
