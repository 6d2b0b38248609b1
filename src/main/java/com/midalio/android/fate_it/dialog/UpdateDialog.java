/*
 * Compares the installed versionCode with the server's and offers a newer build. checkUpdate sends
 * the current code and parses the answer. When the server's code is higher, it shows this fragment
 * with the version name, notes and APK url as arguments. onCreateDialog rebuilds the dialog from
 * those arguments, and its positive button starts DownloadService with the url. The result arrives
 * asynchronously; the callback is not reached on a failed request or an unreadable answer.
 */
package com.midalio.android.fate_it.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.midalio.android.fate_it.download.DownloadService;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.custom.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the server for the newest version. A newer one than the installed build is offered in this
 * dialog, whose "立即更新" hands the APK's address to DownloadService.
 */
public class UpdateDialog extends DialogFragment {

    public interface UpdateCallback {
        void onResult(boolean hasUpdate);
    }

    /**
     * The callback gets true when a newer version was found and shown, false when this build is the
     * newest. A failed request only shows the server's message.
     */
    public static void checkUpdate(Context context, final FragmentManager fm, final UpdateCallback callback) {
        final int current;
        try {
            // The app's own package is always installed, so the checked exception is turned into
            // an unchecked one.
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("versionCode", String.valueOf(current));
        params.put("client", "0");
        ApiClient.checkUpdate(params, new ResponseCallback<String>() {
            @Override
            public void onResponse(String data) {
                JSONObject version;
                try {
                    // data is the server's version object as a JSON string.
                    version = new JSONObject(data);
                } catch (JSONException e) {
                    // An unreadable answer shows a toast and never reaches the callback.
                    ToastUtil.show("版本信息有误");
                    return;
                }
                // optInt gives 0 for a missing or non-numeric versionCode, so such an answer
                // counts as no update. With 41 installed, a server value of 42 shows the dialog
                // and 41 does not.
                boolean hasUpdate = version.optInt("versionCode") > current;
                if (hasUpdate) {
                    // The details travel in arguments, which a fragment keeps across recreation,
                    // rather than in fields.
                    Bundle args = new Bundle();
                    args.putString("versionName", version.optString("versionName"));
                    args.putString("content", version.optString("content"));
                    args.putString("url", version.optString("url"));
                    UpdateDialog dialog = new UpdateDialog();
                    dialog.setArguments(args);
                    dialog.show(fm, "update");
                }
                // Called after show, whether or not a dialog appeared.
                callback.onResult(hasUpdate);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                ToastUtil.show(errorMessage);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the arguments set in checkUpdate; the button's lambda captures them.
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle("发现新版本 " + args.getString("versionName"))
                .setMessage(args.getString("content"))
                .setPositiveButton("立即更新", (dialog, which) -> {
                    // The service is started rather than bound, so the download keeps running
                    // after the dialog closes.
                    Intent intent = new Intent(getActivity(), DownloadService.class);
                    intent.putExtra("appUrl", args.getString("url"));
                    getActivity().startService(intent);
                    ToastUtil.show("正在下载新版本");
                })
                .setNegativeButton("以后再说", null)
                .create();
    }
}
