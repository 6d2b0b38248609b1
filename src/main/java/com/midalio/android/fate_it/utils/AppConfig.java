/*
 * Keeps the last CommonConfig from the server in a static field and passes each load's result on
 * to a string callback as JSON. load sends the uid when a user is signed in, and getConfig falls
 * back to an empty config until a load has answered. The two Android helpers read the running
 * process list and the focused view.
 */
package com.midalio.android.fate_it.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.bean.CommonConfig;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;

import java.util.HashMap;
import java.util.List;

/** The server's common config as last loaded, and app-wide checks on the running app. */
public class AppConfig {
    /**
     * Assigned only in load's onResponse; null before that, and a null response sets it back to
     * null.
     */
    private static CommonConfig config;

    /** Loads the common config; the callback gets it as JSON. */
    public static void load(final ResponseCallback<String> callback) {
        HashMap<String, String> params = new HashMap<>();
        UserBean user = App.getInstance().getCurrentUser();
        // Without a signed-in user the request still goes out, just without a uid.
        if (user != null) {
            params.put("uid", user.getUid());
        }
        ApiClient.getCommonConfig(params, new ResponseCallback<CommonConfig>() {
            @Override
            public void onResponse(CommonConfig data) {
                // Stored before the callback runs, so getConfig inside the callback already
                // returns the new value.
                config = data;
                callback.onResponse(data == null ? null : JsonUtils.toJson(data));
            }

            @Override
            public void onAsyncResponse(CommonConfig data) {
                callback.onAsyncResponse(data == null ? null : JsonUtils.toJson(data));
            }

            @Override
            public void onFailure(String code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    /** The config last loaded; before the first load, one with no values set. */
    public static CommonConfig getConfig() {
        // Parsing "{}" builds a new object with default field values on every call, so callers
        // never get null.
        return config != null ? config : JsonUtils.fromJson("{}", CommonConfig.class);
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null, which ends in false.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process named after the package counts; the first match decides the
                // answer.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /** Called as a screen closes: takes down the soft keyboard its focused view holds. */
    public static void release(Context context) {
        // An application context has no window, so only an Activity can have a focused view whose
        // keyboard can be hidden.
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
