package c.a.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics agent (kept under the obfuscated name its callers use). There
 * is no analytics service here: start and page events go to the log.
 */
public class b_2 {
    private static final String TAG = "Analytics";
    private static boolean debug;

    /** The scenario an app reports under. */
    public enum a { E_UM_NORMAL }

    /** The start configuration: app key, channel and scenario. */
    public static class b_3 {
        final String appKey;
        final String channel;
        final a scenario;

        public b_3(Context context, String appKey, String channel, a scenario) {
            this.appKey = appKey;
            this.channel = channel;
            this.scenario = scenario;
        }
    }

    /** Debug mode: logs each event when on. */
    public static void a(boolean debugMode) {
        debug = debugMode;
    }

    /** Starts the agent with the configuration. */
    public static void a(b_3 config) {
        Log.i(TAG, "start " + config.appKey + " channel " + config.channel + " " + config.scenario);
    }

    /** The page in context was paused. */
    public static void a(Context context) {
        if (debug) {
            Log.d(TAG, "pause " + context.getClass().getSimpleName());
        }
    }

    /** The page in context was resumed. */
    public static void b(Context context) {
        if (debug) {
            Log.d(TAG, "resume " + context.getClass().getSimpleName());
        }
    }
}
