/*
 * Keeps the last toast in a static field that show touches only on the main thread, and builds
 * toasts from the application context, so no toast holds on to a screen.
 */
package com.midalio.android.fate_it.ui.custom;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.midalio.android.fate_it.App;

/** One short toast at a time; a new text replaces the one shown. Callable from any thread. */
public class ToastUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast toast;

    public static void show(final String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Reposts the same call to the main looper, where the thread check then passes.
            MAIN.post(() -> show(text));
            return;
        }
        cancel();
        toast = Toast.makeText(App.getAppContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
