package com.chatservice.android.push.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the chat/push service's client: it relays messages between users through the stub
 * server ({@code POST push/send} with from, to and content; {@code POST push/poll} with uid), at
 * the address in the system property {@code api.base}. Sends go out in order on a worker thread;
 * a second worker polls for the registered user and hands each message to the listener on the
 * main looper.
 */
public class PushHelper {
    /** Receives the messages sent to the registered user. */
    public interface Listener {
        void onMessage(String fromUid, String contentJson);
    }

    private static final String TAG = "PushHelper";
    private static final long POLL_INTERVAL_MS = 1000, RETRY_INTERVAL_MS = 3000;
    private static final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "push-send");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile Listener listener;
    private static String uid;
    private static Thread poller;

    /** Registers uid as this device's user and starts receiving its messages. */
    public static synchronized void init(Context context, String uid) {
        if (uid.equals(PushHelper.uid)) {
            return;
        }
        stopPolling();
        PushHelper.uid = uid;
        poller = new Thread(() -> poll(uid), "push-poll");
        poller.setDaemon(true);
        poller.start();
    }

    public static void setListener(Listener listener) {
        PushHelper.listener = listener;
    }

    /** Sends contentJson from the registered user to toUid. */
    public static void send(String toUid, String contentJson) {
        String from;
        synchronized (PushHelper.class) {
            from = uid;
        }
        if (from == null) {
            Log.w(TAG, "no user registered, message to " + toUid + " dropped");
            return;
        }
        sender.execute(() -> {
            try {
                post("push/send", "from", from, "to", toUid, "content", contentJson);
            } catch (IOException e) {
                Log.w(TAG, "send to " + toUid + " failed", e);
            }
        });
    }

    /** The user logged out: stops receiving. */
    public static synchronized void onLogout(Context context) {
        stopPolling();
    }

    private static void stopPolling() {
        uid = null;
        if (poller != null) {
            poller.interrupt();
            poller = null;
        }
    }

    private static synchronized boolean isRegistered(String user) {
        return user.equals(uid);
    }

    private static void poll(String user) {
        Handler main = new Handler(Looper.getMainLooper());
        while (isRegistered(user)) {
            long wait = POLL_INTERVAL_MS;
            try {
                JSONArray data = new JSONObject(post("push/poll", "uid", user)).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject message = data.getJSONObject(i);
                    String from = message.getString("from");
                    String content = String.valueOf(message.get("content"));
                    main.post(() -> {
                        Listener current = listener;
                        if (current != null && isRegistered(user)) {
                            current.onMessage(from, content);
                        }
                    });
                }
            } catch (Exception e) {
                Log.w(TAG, "poll failed", e);
                wait = RETRY_INTERVAL_MS;
            }
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Posts the form (name, value, name, value …) to path and answers the response body. */
    private static String post(String path, String... form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            if (i > 0) {
                body.append('&');
            }
            body.append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        String base = System.getProperty("api.base", "http://127.0.0.1:18765/");
        URL url = new URL(base.endsWith("/") ? base + path : base + "/" + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(path + " answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
