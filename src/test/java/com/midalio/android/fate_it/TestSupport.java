/*
 * Shared fixtures for the Robolectric tests. startServer() brings up StubServer on PORT, and
 * register() and login() create users through the app's own ApiClient. waitFor() pumps the main
 * looper while it polls, which is how asynchronous callbacks reach the tests. register and login
 * block inside waitFor until the server answers.
 */
package com.midalio.android.fate_it;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.login.SessionManager;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the tests share: the stub server at the address the app is set to, and waiting on the main looper. */
public final class TestSupport {
    /** The app's server port: 18765 (res/values/net.xml), or the port of the api.base property when set. */
    public static final int PORT = Integer.parseInt(System.getProperty("api.base", "http://127.0.0.1:18765/")
            .replaceAll(".*:(\\d+).*", "$1"));
    /**
     * Starts at nanoTime mod 100000, so phone numbers from separate runs are unlikely to repeat.
     * The counter is incremented once per register().
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 100000));

    private TestSupport() {
    }

    public static void startServer() {
        try {
            // A start failure becomes an unchecked exception, so the test fails right at setup.
            StubServer.start(PORT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked first, so one that already holds returns without idling.
        // Otherwise each round fails once 10 s of wall time have passed, runs the main-looper
        // tasks that are due, and sleeps 10 ms so other threads can post their results.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
    }

    /** Registers a new user on the stub server through ApiClient. */
    public static UserBean register(String genderId) {
        HashMap<String, String> p = new HashMap<>();
        // "139" plus the counter padded to eight digits; for example, counter 4217 gives
        // 13900004217. The nickname reads the same counter value through get().
        p.put("phone", "139" + String.format("%08d", PHONES.incrementAndGet()));
        p.put("password", "secret1");
        p.put("nickname", "用户" + PHONES.get());
        p.put("genderId", genderId);
        // Holds either the UserBean or a "code msg" string, so waitFor ends on success or failure
        // and the assert shows the failure text.
        AtomicReference<Object> result = new AtomicReference<>();
        ApiClient.register(p, new ResponseCallback<UserBean>() {
            @Override
            public void onResponse(UserBean user) {
                result.set(user);
            }

            @Override
            public void onFailure(String code, String msg) {
                result.set(code + " " + msg);
            }
        });
        waitFor(() -> result.get() != null);
        assertTrue(String.valueOf(result.get()), result.get() instanceof UserBean);
        return (UserBean) result.get();
    }

    /** Registers a user and makes it the logged-in one. */
    public static UserBean login(String genderId) {
        UserBean user = register(genderId);
        // saveUser(user, true) makes this the stored current user; the splash tests call it with
        // null to leave no user stored.
        SessionManager.UserManager.getInstance().saveUser(user, true);
        return user;
    }
}
