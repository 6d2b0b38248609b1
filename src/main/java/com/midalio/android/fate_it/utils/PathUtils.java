/*
 * Builds folder paths under com.ralrarix.xl on external storage, creating the folders on every
 * call, and turns picked or captured Uris into file paths. getPath tries in order: a file Uri's
 * own path, a media documents Uri looked up by id in MediaStore, the DATA column of any other
 * content Uri, and last a cache copy of its content. queryData does the column lookups and turns
 * every failure into null; prepareFile is the folder step FileUtils.copy runs before writing.
 */
package com.midalio.android.fate_it.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File paths: the app's folders on external storage (each path ends with a separator and exists),
 * the file behind a picked or captured Uri, and making a file's folders.
 */
public class PathUtils {

    private static String dir(String name) {
        // The path is returned whether or not mkdirs succeeds; mkdirs also returns false when the
        // folder already exists.
        File dir = new File(Environment.getExternalStorageDirectory(), "com.ralrarix.xl/" + name);
        dir.mkdirs();
        // The trailing separator lets callers append a file name directly, as in getVideoDir() +
        // name.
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

    /**
     * The file path of uri (file:// or a media content:// Uri; other content is copied to a cache
     * file), or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("com.android.providers.media.documents".equals(uri.getAuthority())
                && DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form type:id, such as video:42, which picks the video table
            // and queries _ID = 42; any other type uses the images table.
            String[] typeAndId = DocumentsContract.getDocumentId(uri).split(":");
            Uri base = "video".equals(typeAndId[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return queryData(context, base, MediaStore.MediaColumns._ID + "=?", new String[]{typeAndId[1]});
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String path = queryData(context, uri, null, null);
            // A provider without a DATA column, or with a null value in it, falls back to copying
            // the content.
            return path != null ? path : copyToCache(context, uri);
        }
        return null;
    }

    /** A content Uri with no file column (a FileProvider's): its content copied to a cache file. */
    private static String copyToCache(Context context, Uri uri) {
        // The name carries the current time so each copy is a new file; copies stay in the cache
        // folder.
        File copy = new File(context.getCacheDir(), "content_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // Stops at end of stream; a null stream makes read throw, which is caught as a
            // RuntimeException and gives null.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // A null cursor is allowed here: try-with-resources skips close for null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read.
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Creates the folders the file at path goes in. */
    public static void prepareFile(String path) {
        // getParentFile is null for a bare name such as a.txt, which needs no folder.
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }
}
