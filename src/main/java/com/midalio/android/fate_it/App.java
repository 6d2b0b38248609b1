/*
 * Sets up process-wide state when the application starts. onCreate keeps the instance in a static,
 * stores the display size and registers lifecycle callbacks. Those callbacks keep the list of open
 * activities and the last resumed one, which exit and getCurrentActivity read. The location fields
 * are plain statics that other code writes and reads; nothing here fills them.
 */
package com.midalio.android.fate_it;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.ui.login.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The Application: the last location fix, the screen size, the screen status (0 idle, 3 in a
 * call, 6 showing an invite) and the open activities. The logged-in user lives in
 * SessionManager.UserManager; the user methods here hand over to it.
 */
public class App extends Application {
    public static String city;
    public static String address;
    public static String longitude;
    public static String latitude;
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Set in onCreate; getInstance and getAppContext return null before that.
     */
    private static App instance;
    /**
     * Each activity is added on create and removed on destroy, so the list holds every activity
     * not yet destroyed, in creation order.
     */
    private final List<Activity> activities = new ArrayList<>();
    private Activity currentActivity;
    private int status;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Pixel size taken once at startup; a later rotation does not update these fields.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only resume updates this field. Pausing keeps the value, so it may name an
                // activity that is no longer in front.
                currentActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
                // Cleared only if the destroyed activity is still the recorded one, so a newer
                // resumed activity is kept.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static SessionManager.UserManager getUserManager() {
        return SessionManager.UserManager.getInstance();
    }

    public UserBean getCurrentUser() {
        return getUserManager().getUser();
    }

    public void saveUser(UserBean user, boolean persist) {
        getUserManager().saveUser(user, persist);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /** The activity last resumed, or null when none is open. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Closes every open screen. */
    public void exit() {
        // Walks a copy, because onActivityDestroyed removes entries from the list.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
