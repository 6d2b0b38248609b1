package c.a.c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import c.a.c.l.a;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng's social sign-in API (kept under the obfuscated names its callers use). No
 * QQ or WeChat is on this machine, so nobody is signed in: asking for the user's profile answers
 * the listener's error, unless a test has set a signed-in user with {@link #setSignedInUser}
 * (keys {@code name}, {@code openid}, {@code access_token}, {@code iconurl}). Listeners are
 * called on the main looper.
 */
public class g {
    /** The listener's action codes. */
    static final int ACTION_DELETE = 1, ACTION_GET_PROFILE = 2;

    private static g instance;
    private static Map<String, String> signedInUser;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized g a(Context context) {
        if (instance == null) {
            instance = new g();
        }
        return instance;
    }

    /** Sets (or with null clears) the user that sign-in answers with. */
    public static synchronized void setSignedInUser(Map<String, String> user) {
        signedInUser = user == null ? null : new HashMap<>(user);
    }

    /** Gets the signed-in user's profile on the platform. */
    public void b(Activity activity, a platform, f listener) {
        Map<String, String> user;
        synchronized (g.class) {
            user = signedInUser;
        }
        mainHandler.post(() -> {
            listener.a(platform);
            if (user != null) {
                listener.a(platform, ACTION_GET_PROFILE, user);
            } else {
                listener.a(platform, ACTION_GET_PROFILE, new IllegalStateException("not signed in"));
            }
        });
    }

    /** Revokes the authorisation on the platform: the user is signed out. */
    public void a(Activity activity, a platform, f listener) {
        setSignedInUser(null);
        mainHandler.post(() -> listener.a(platform, ACTION_DELETE, Collections.<String, String>emptyMap()));
    }

    /** The platforms' sign-in screens return here; the stand-in opens none. */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
