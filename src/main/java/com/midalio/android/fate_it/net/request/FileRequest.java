/*
 * Abstract download request made of a URL, a callback that receives a File, and a target file
 * chosen by the subclass; the progress hook does nothing unless a subclass overrides it.
 */
package com.midalio.android.fate_it.net.request;

import com.midalio.android.fate_it.net.Callback;

import java.io.File;

/**
 * A GET whose body is written to {@link #getTargetFile()}; the callback gets that file.
 */
public abstract class FileRequest {

    private final String url;
    private final Callback<File> callback;

    public FileRequest(String url, Callback<File> callback) {
        this.url = url;
        this.callback = callback;
    }

    public String getUrl() {
        return url;
    }

    public Callback<File> getCallback() {
        return callback;
    }

    /** Called on the worker thread as bytes arrive; totalSize is -1 when the server sends none. */
    public void onProgress(long downloadedSize, long totalSize, boolean done) {
    }

    /**
     * Each subclass supplies the destination path.
     */
    public abstract File getTargetFile();
}
