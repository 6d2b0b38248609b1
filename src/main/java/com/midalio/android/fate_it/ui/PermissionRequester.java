/*
 * Takes the activity App reports as current and hands the request to the PermissionUtils helper
 * held by whichever base activity type it is.
 */
package com.midalio.android.fate_it.ui;

import android.app.Activity;

import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.base.BaseFragmentActivity;
import com.midalio.android.fate_it.utils.PermissionUtils;

/**
 * Asks for permissions on behalf of the screen in front (for callers that hold no activity):
 * onGranted runs at once when all are granted, or when the user's answer grants them all.
 */
public class PermissionRequester {

    public static void request(String[] permissions, int requestCode, Runnable onGranted) {
        Activity activity = App.getInstance().getCurrentActivity();
        PermissionUtils helper;
        // BaseFragmentActivity is checked first; both branches use a field of the same name,
        // mPermissionHelper.
        if (activity instanceof BaseFragmentActivity) {
            helper = ((BaseFragmentActivity) activity).mPermissionHelper;
        } else if (activity instanceof BaseActivity) {
            helper = ((BaseActivity) activity).mPermissionHelper;
        } else {
            // Any other activity, or none at all, ends the request here: no dialog is shown and
            // onGranted never runs.
            return;
        }
        helper.request(permissions, requestCode, onGranted);
    }
}
