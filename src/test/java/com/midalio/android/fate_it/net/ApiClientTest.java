/*
 * Runs ApiClient calls against the stub server and checks where each outcome lands. A parsed
 * UserBean arrives on the main looper, and a server refusal reaches onFailure with its code. An
 * unreachable base URL also reaches onFailure. An uploaded file can be fetched back through
 * DownloadManager byte for byte. The api.base system property decides which server is called, so
 * the unreachable case swaps it and then restores or clears the old value.
 */
package com.midalio.android.fate_it.net;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.download.DownloadListener;
import com.midalio.android.fate_it.download.DownloadManager;
import com.midalio.android.fate_it.download.DownloadTask;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.net.callback.UploadCallback;
import com.midalio.android.fate_it.net.callback.UploadProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** Records what a call answered: the answer, or its code and message. */
    static class Result<T> extends ResponseCallback<T> {
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onResponse(T response) {
            value.set(response);
        }

        @Override
        public void onFailure(String code, String msg) {
            value.set(new String[]{code, msg});
        }
    }

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void answerIsParsedIntoTheBeanOnTheMainThread() {
        UserBean registered = TestSupport.register("2");
        HashMap<String, String> p = new HashMap<>();
        p.put("uid", registered.getUid());
        AtomicReference<UserBean> answer = new AtomicReference<>();
        AtomicBoolean onMain = new AtomicBoolean();
        ApiClient.getUserInfo(p, new ResponseCallback<UserBean>() {
            @Override
            public void onResponse(UserBean user) {
                onMain.set(Looper.myLooper() == Looper.getMainLooper());
                answer.set(user);
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
        waitFor(() -> answer.get() != null);

        assertEquals(registered.getUid(), answer.get().getUid());
        // The gender id is expected to come back as "2", the value the user was registered with.
        assertEquals("2", answer.get().getGenderId());
        assertTrue(onMain.get());
    }

    @Test
    public void serverRefusalReachesOnFailureWithItsCode() {
        UserBean user = TestSupport.register("1");
        HashMap<String, String> p = new HashMap<>();
        p.put("uid", user.getUid());
        // An otheruid that no registered user has; the server is expected to refuse it with code
        // 104.
        p.put("otheruid", "999999999");
        // The braces make an anonymous subclass of Result, so the type argument String is kept in
        // the class's generic superclass.
        Result<String> result = new Result<String>() {
        };
        ApiClient.requestCall(p, result);
        waitFor(() -> result.value.get() != null);
        assertEquals("104", ((String[]) result.value.get())[0]);
    }

    @Test
    public void noServerReachesOnFailure() {
        // Nothing is served on port 1 of the loopback address here, so the call fails. setProperty
        // returns the previous value, which the finally block restores.
        String base = System.setProperty("api.base", "http://127.0.0.1:1/");
        try {
            Result<UserBean> result = new Result<UserBean>() {
            };
            ApiClient.getUserInfo(new HashMap<>(), result);
            waitFor(() -> result.value.get() != null);
            assertTrue(result.value.get() instanceof String[]);
        } finally {
            // A property that did not exist before is cleared, because System.setProperty rejects
            // a null value.
            if (base == null) {
                System.clearProperty("api.base");
            } else {
                System.setProperty("api.base", base);
            }
        }
    }

    @Test
    public void downloadManagerFetchesAnUploadedFile() throws Exception {
        File source = File.createTempFile("note", ".txt");
        Files.write(source.toPath(), "你好，下载".getBytes(StandardCharsets.UTF_8));
        AtomicReference<String> url = new AtomicReference<>();
        // Uploads as type image; the callback sets url either to the returned URL or to an error
        // text, which the next assertion prints on failure.
        ApiClient.uploadFile(source.getPath(), "image", new UploadCallback() {
            @Override
            public void onProgress(UploadProgress progress, double ratio) {
            }

            @Override
            public void onSuccess(UploadProgress progress) {
                url.set(progress.getUrl());
            }

            @Override
            public void onError(UploadProgress progress, int code, String msg) {
                url.set("error " + msg);
            }
        });
        waitFor(() -> url.get() != null);
        // The returned URL must point at the local stub server for the later download to reach it.
        assertTrue(url.get(), url.get().startsWith("http://127.0.0.1:"));

        AtomicBoolean complete = new AtomicBoolean();
        String id = DownloadManager.getInstance().download(url.get(), new DownloadListener() {
            @Override
            public void onStatusChanged(DownloadTask task, int statusCode) {
            }

            @Override
            public void onProgress(DownloadTask task, double downloadedRatio) {
            }

            @Override
            public void onComplete(DownloadTask task) {
                complete.set(true);
            }
        });
        // A non-null id shows the URL was accepted, unlike the empty URL that download refuses
        // with null.
        assertNotNull(id);
        waitFor(complete::get);
        File saved = new File(DownloadManager.getInstance().getFilePath(url.get()));
        // The saved file must equal the source bytes, so the upload and the download both keep the
        // content unchanged.
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(saved.toPath()));
    }
}
