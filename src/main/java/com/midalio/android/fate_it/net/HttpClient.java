/*
 * Holds the shared OkHttp client, which ApiClient also uses, and streams a download to disk.
 * execute enqueues a GET and copies the body to the request's target file in 8 KB chunks. It
 * reports progress after each chunk and once more with the done flag, then hands the file to the
 * callback. Every outcome arrives on an OkHttp worker thread.
 */
package com.midalio.android.fate_it.net;

import com.midalio.android.fate_it.net.request.FileRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's one HTTP client. Requests run on OkHttp's worker threads.
 */
public class HttpClient {

    /**
     * Connection attempts give up after 10 seconds, and a read that stalls for 30 seconds fails
     * the call.
     */
    public static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /** Downloads the request's URL into its target file. */
    public static Call execute(final FileRequest request) {
        okhttp3.Call call = CLIENT.newCall(new Request.Builder().url(request.getUrl()).build());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call c, IOException e) {
                // An unreachable host, a timeout or a cancellation gives code -1 with the
                // exception's message, which may be null.
                request.getCallback().onError(new HttpError(-1, e.getMessage()));
            }

            @Override
            public void onResponse(okhttp3.Call c, Response response) {
                try {
                    // A non-2xx status is reported with that status and reason, and nothing is
                    // written to the file.
                    if (!response.isSuccessful()) {
                        request.getCallback().onError(new HttpError(response.code(), response.message()));
                        return;
                    }
                    File file = request.getTargetFile();
                    // This is -1 when the server sends no length, so done/total is then no real
                    // fraction.
                    long total = response.body().contentLength();
                    long done = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            done += n;
                            // Example: a 20,000-byte body read in full 8,192-byte chunks reports
                            // done 8192, 16384 and 20000, each with false; shorter reads give more
                            // calls.
                            request.onProgress(done, total, false);
                        }
                    }
                    // The call with true comes only after the file is closed, so a listener can
                    // treat it as complete.
                    request.onProgress(done, total, true);
                    request.getCallback().onResponse(file);
                } catch (IOException e) {
                    // A read or write failure mid-transfer also maps to -1.
                    request.getCallback().onError(new HttpError(-1, e.getMessage()));
                } finally {
                    // Closing here releases the connection on every path, including the early
                    // return for a bad status.
                    response.close();
                }
            }
        });
        return new Call(call);
    }
}
