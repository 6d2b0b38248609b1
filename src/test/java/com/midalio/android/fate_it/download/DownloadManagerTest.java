/*
 * Runs DownloadManager against a local HttpServer that counts requests per path, tracks how many
 * handlers run at once, and can hold chosen paths open. Holding /a, /b and /c fills three slots,
 * so later URLs queue. Asking again for a running or a queued URL must not reach the server a
 * second time. /cut promises more bytes than it sends, so it must leave only a .tmp file and must
 * never reach onComplete. Every listener callback also records whether it ran on the main looper.
 */
package com.midalio.android.fate_it.download;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /** A file server on 127.0.0.1 that holds the answers to the paths in held and counts what runs at once. */
    private final Set<String> held = ConcurrentHashMap.newKeySet();
    /**
     * running counts the handlers currently inside the hold loop; mostAtOnce keeps the highest
     * value running ever reached.
     */
    private final AtomicInteger running = new AtomicInteger(), mostAtOnce = new AtomicInteger();
    /**
     * Request counts per path, used at the end to show that each path was fetched exactly once.
     */
    private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
    private HttpServer server;

    @After
    public void tearDown() {
        held.clear();
        server.stop(0);
    }

    /**
     * Binds to port 0 so the system picks a free port, and uses a cached thread pool so held
     * requests do not block others; returns the base URL with the chosen port.
     */
    private String serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            requests.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            mostAtOnce.accumulateAndGet(running.incrementAndGet(), Math::max);
            // A held path waits in 10 ms steps until the test removes it, for at most 1000 steps
            // (about ten seconds), so a stuck test still ends.
            for (int i = 0; i < 1000 && held.contains(path); i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            running.decrementAndGet();
            // Each body is the path itself in UTF-8, which lets the test compare a saved file with
            // the URL it came from.
            byte[] body = path.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, path.equals("/cut") ? 1000 : body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            if (path.equals("/cut")) {
                // the connection drops after 4 of the promised 1000 bytes
                out.flush();
                throw new IOException("cut");
            }
            out.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void runsThreeAtOnceEachUrlOnceAndKeepsOnlyCompleteFiles() throws Exception {
        String base = serve();
        String[] paths = {"/a", "/b", "/c", "/cut", "/d"};
        List<String> completed = new CopyOnWriteArrayList<>();
        List<Boolean> onMain = new CopyOnWriteArrayList<>();
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onStatusChanged(DownloadTask task, int statusCode) {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onProgress(DownloadTask task, double downloadedRatio) {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onComplete(DownloadTask task) {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
                completed.add(task.getUrl());
            }
        };
        held.addAll(List.of("/a", "/b", "/c"));
        DownloadManager manager = DownloadManager.getInstance();
        // An empty URL is refused with null instead of a task id.
        assertNull(manager.download("", listener));
        for (String path : paths) {
            manager.download(base + path, listener);
        }
        // Waits until the three held requests are all inside the server before sending the
        // duplicate requests.
        waitFor(() -> running.get() >= 3);
        // a running URL and a queued URL asked for again
        manager.download(base + "/a", listener);
        manager.download(base + "/d", listener);
        // Gives any wrongly started fourth download time to reach the server; running must still
        // be 3.
        Thread.sleep(200);
        assertEquals(3, running.get());

        // a's slot goes to /cut, which breaks off; its slot goes to /d
        held.remove("/a");
        waitFor(() -> completed.contains(base + "/d"));
        String cut = manager.getFilePath(base + "/cut");
        // The partial download stays under the .tmp name and is never moved to the final path.
        assertTrue(new File(cut + ".tmp").exists());
        assertFalse(new File(cut).exists());
        held.clear();
        // Four completions are expected: /a, /b, /c and /d, with /cut never completing.
        waitFor(() -> completed.size() == 4);
        assertEquals(3, mostAtOnce.get());
        for (String path : paths) {
            assertEquals(path, 1, requests.get(path).get());
        }
        assertFalse(onMain.contains(false));
        // The saved /b file holds exactly the body the server sent, the bytes of "/b".
        assertArrayEquals(paths[1].getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(manager.getFilePath(base + paths[1])).toPath()));
        assertFalse(completed.contains(base + "/cut"));
    }
}
