/*
 * Mutable state of one upload: the path is fixed at construction, while the sent and total
 * counters and the url are filled in as the upload goes on.
 */
package com.midalio.android.fate_it.net.callback;

/**
 * State of one file upload: the local path, bytes sent of total and, once stored, the URL the
 * server gave the file.
 */
public class UploadProgress {

    private final String path;
    private long sent;
    private long total;
    private String url;

    public UploadProgress(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public long getSent() {
        return sent;
    }

    public long getTotal() {
        return total;
    }

    public String getUrl() {
        return url;
    }

    /**
     * sent and total start at 0 and change only here, always as a pair.
     */
    public void setProgress(long sent, long total) {
        this.sent = sent;
        this.total = total;
    }

    /**
     * url stays null until this is called.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
