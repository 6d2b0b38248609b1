/*
 * Builds a one-shot AlertDialog of share targets; the tapped row's index picks the platform code,
 * and ShareManager sends the app label as the title with an invite text holding the current user's
 * uid.
 */
package com.midalio.android.fate_it.share;

import android.app.Activity;
import android.app.AlertDialog;

import com.midalio.android.fate_it.App;
import lib.thirdparty.share.ShareManager;

/**
 * Lets the user pick where to share an invitation carrying their ID, which friends enter under
 * "add friend by ID". The share itself goes through ShareManager.
 */
public class ShareDialog {

    /**
     * NAMES and PLATFORMS are parallel arrays: the label at index i shares to the platform code at
     * the same index, so both need the same length and order.
     */
    private static final String[] NAMES = {"微信好友", "微信朋友圈", "QQ"};
    private static final String[] PLATFORMS = {"WEIXIN", "WEIXIN_CIRCLE", "QQ"};

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // The title is the app label read from the package manager.
        String title = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        String text = "快来和我聊天吧，我的ID：" + App.getInstance().getCurrentUser().getUid();
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(NAMES, (dialog, which) ->
                        ShareManager.getInstance(activity).share(PLATFORMS[which], title, text))
                .setNegativeButton("取消", null)
                .show();
    }
}
