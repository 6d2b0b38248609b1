/*
 * Carries the activity and the searched ID from the request to the answer. Both branches do
 * nothing once the activity is finishing, so a late answer opens no profile and shows no toast.
 */
package com.midalio.android.fate_it.ui;

import android.app.Activity;

import com.midalio.android.fate_it.api.ProfileNavigator;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.custom.ToastUtil;

/**
 * Answer to "add friend by ID": when the server knows the ID, that user's profile opens; otherwise
 * the server's message is shown.
 */
class SearchUserCallback extends ResponseCallback<String> {
    final Activity activity;
    final String searchedId;

    SearchUserCallback(Activity activity, String searchedId) {
        this.activity = activity;
        this.searchedId = searchedId;
    }

    @Override
    public void onResponse(String data) {
        if (activity.isFinishing()) {
            return;
        }
        // The response body is ignored; the profile opened is the ID that was searched.
        ProfileNavigator.getInstance().openProfile(activity, searchedId);
    }

    @Override
    public void onFailure(String errorCode, String errorMessage) {
        if (activity.isFinishing()) {
            return;
        }
        ToastUtil.show(errorMessage);
    }
}
