/*
 * Gates the app on one-time consent. show either answers at once from the stored flag or shows a
 * dialog that can't be cancelled, and the agree button stores the flag. The callback's boolean is
 * true for a refusal. A refusal stores nothing, so the dialog appears again on the next call.
 */
package com.midalio.android.fate_it.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.midalio.android.fate_it.utils.PrefsUtil;

/**
 * Asks once for consent to the user agreement and privacy policy. The answer is kept in the prefs,
 * so a user who agreed is not asked again.
 */
public class AgreementDialog extends DialogFragment {

    private static final String KEY_AGREED = "agreement_agreed";

    public interface AgreementCallback {
        /**
         * @param declined true when the user refused; false when the user agrees now or had agreed
         */
        void onResult(boolean declined);
    }

    /**
     * Set by show before the dialog appears; both buttons call it.
     */
    private AgreementCallback callback;

    public static void show(Context context, FragmentManager fm, AgreementCallback callback) {
        // A stored agreement skips the dialog and reports agreement synchronously, before show
        // returns.
        if (PrefsUtil.getInstance().getBoolean(KEY_AGREED, false)) {
            callback.onResult(false);
            return;
        }
        AgreementDialog dialog = new AgreementDialog();
        dialog.callback = callback;
        // Back presses and outside touches can't dismiss it, so the answer always comes from one
        // of the two buttons.
        dialog.setCancelable(false);
        dialog.show(fm, "agreement");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("用户协议和隐私政策")
                .setMessage("请仔细阅读《用户协议》和《隐私政策》。点击“同意”即表示您已阅读并同意上述条款。")
                .setPositiveButton("同意", (dialog, which) -> {
                    // The flag is written before the callback, so a show called from inside the
                    // callback returns at once.
                    PrefsUtil.getInstance().putBoolean(KEY_AGREED, true);
                    callback.onResult(false);
                })
                .setNegativeButton("不同意", (dialog, which) -> callback.onResult(true))
                .create();
    }
}
