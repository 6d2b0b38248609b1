/*
 * Starts UserInfoActivity with the user's id under the extra key "uid", through a lazily made
 * singleton.
 */
package com.midalio.android.fate_it.api;

import android.content.Context;
import android.content.Intent;

import com.midalio.android.fate_it.ui.UserInfoActivity;

/** Opens a user's profile. */
public class ProfileNavigator {
    private static ProfileNavigator instance;

    /**
     * Synchronized so two threads cannot each create an instance on first use.
     */
    public static synchronized ProfileNavigator getInstance() {
        if (instance == null) {
            instance = new ProfileNavigator();
        }
        return instance;
    }

    public void openProfile(Context context, String uid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }
}
