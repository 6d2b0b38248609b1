/*
 * A process-wide singleton that holds at most one ProgressDialog at a time, plus a confirm-dialog
 * builder that keeps no state. show always dismisses the previous spinner before making a new one
 * on the given context, so dismiss and isShowing act on the latest.
 */
package com.midalio.android.fate_it.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/** The one loading spinner with a message, and the two-button confirm dialog. */
public class LoadingHelper {
    private static final LoadingHelper INSTANCE = new LoadingHelper();
    private ProgressDialog dialog;

    public interface Callback {
        void onConfirm();
    }

    public static LoadingHelper getInstance() {
        return INSTANCE;
    }

    /** Shows the spinner with the message, replacing one already shown. Back closes it. */
    public void show(Context context, String message) {
        // Without this the old spinner would stay on screen with nothing left referring to it to
        // close it.
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        // False before the first show and after the spinner closes, whether by dismiss or by Back.
        return dialog != null && dialog.isShowing();
    }

    /** The spinner last shown. */
    public Dialog getDialog() {
        // Null before the first show; afterwards it can still return a spinner that has been
        // dismissed.
        return dialog;
    }

    /** A message with a cancel button that only closes and an ok button that runs callback. */
    public void showConfirm(Context context, String message, String cancel, String ok, Callback callback) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(cancel, null)
                .setPositiveButton(ok, (d, which) -> callback.onConfirm())
                .show();
    }
}
