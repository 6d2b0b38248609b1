/*
 * Each instance belongs to one Activity and keeps the actions waiting on request codes. request
 * stores the action only when something is missing and then hands over to requestPermissions.
 * onRequestPermissionsResult takes the stored action out whatever the answer and runs it only when
 * every result is granted.
 */
package com.midalio.android.fate_it.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Runtime permissions. Static: whether one permission is granted. An instance is a screen's
 * permission helper (mPermissionHelper in the base screens): requestPermissions runs the action at
 * once when everything is granted and otherwise asks, leaving the answer to the screen's own
 * onRequestPermissionsResult; request also keeps the action and runs it when the answer grants all.
 */
public class PermissionUtils {
    private final Activity activity;
    /**
     * Keyed by request code; a second request with the same code replaces the action already
     * waiting.
     */
    private final SparseArray<Runnable> pending = new SparseArray<>();

    public PermissionUtils(Activity activity) {
        this.activity = activity;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(String[] permissions, int requestCode, Runnable onGranted) {
        if (hasPermissions(permissions)) {
            // Runs at once on the caller's thread when nothing is missing, with no dialog.
            onGranted.run();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public void requestLocationAccess(Runnable onGranted, int requestCode) {
        // Both fine and coarse must already be granted for the action to run at once.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode, onGranted);
    }

    public void request(String[] permissions, int requestCode, Runnable onGranted) {
        if (!hasPermissions(permissions)) {
            // Stored only when a dialog will appear; when all is granted, requestPermissions runs
            // the action directly and nothing is kept.
            pending.put(requestCode, onGranted);
        }
        requestPermissions(permissions, requestCode, onGranted);
    }

    /** Called by the base screens with every permission answer. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Runnable onGranted = pending.get(requestCode);
        // Removed before checking, so a denial drops the action and a later answer with the same
        // code finds nothing.
        pending.remove(requestCode);
        // An empty grantResults means the request was interrupted; the action is dropped, as with
        // a code that has no waiting action.
        if (onGranted == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        onGranted.run();
    }
}
