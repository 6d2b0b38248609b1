/*
 * Wraps FileProvider.getUriForFile, filling in a default authority when none is given.
 */
package com.midalio.android.fate_it.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/** content:// URIs for the app's files, to hand to other apps (camera, cropper). */
public class FileProviderHelper {

    /** authority null means the app's own provider, "<package>.fileprovider". */
    public static Uri getUriForFile(Context context, String authority, File file) {
        if (authority == null) {
            authority = context.getPackageName() + ".fileprovider";
        }
        // The authority must match a provider in the manifest whose paths cover file, or
        // FileProvider throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, authority, file);
    }
}
