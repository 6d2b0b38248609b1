package lib.thirdparty.stats;

import android.app.Activity;
import android.util.Log;

import c.a.a.b_2;

/** Stand-in for the app's analytics wrapper: it forwards to the (stand-in) Umeng agent. */
public class StatsAgent {
    /** The signed-in user whose events follow. */
    public static void onProfileSignIn(String uid) {
        Log.i("Analytics", "sign in " + uid);
    }

    public static void onPause(Activity activity) {
        b_2.a(activity);
    }

    public static void onResume(Activity activity) {
        b_2.b(activity);
    }
}
