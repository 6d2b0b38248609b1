/*
 * A lazily created singleton whose open starts WebActivity on the first-pay page, adding the
 * current user's uid as a query parameter. The uid is read from the user manager each time open
 * runs.
 */
package com.midalio.android.fate_it.api;

import android.app.Activity;
import android.content.Intent;

import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.ui.WebActivity;

/** The animated first-recharge entry of the chat and call screens: opens the first-pay page. */
public class GifLoader {
    private static GifLoader instance;

    public static synchronized GifLoader getInstance() {
        if (instance == null) {
            instance = new GifLoader();
        }
        return instance;
    }

    public void open(Activity activity) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", "https://pay.example/web/firstpay?uid=" + App.getUserManager().getUser().getUid());
        activity.startActivity(intent);
    }
}
