/*
 * Builds and shows a new AlertDialog on every showDialog call; the single list item dismisses
 * before running the action, and the negative button has no listener, so it only dismisses.
 */
package com.midalio.android.fate_it.ui.custom;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A one-action sheet: "查看资料" runs the action it was given, "取消" only closes it.
 */
public class ActionDialog {

    private final Context context;
    private final Runnable action;

    public ActionDialog(Context context, Runnable action) {
        this.context = context;
        this.action = action;
    }

    public void showDialog() {
        new AlertDialog.Builder(context)
                .setItems(new String[]{"查看资料"}, (dialog, which) -> {
                    dialog.dismiss();
                    action.run();
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
