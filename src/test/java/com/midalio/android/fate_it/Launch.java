/*
 * Prints a text snapshot of the screen the app reaches after three seconds of main-looper time.
 * The snapshot lists the activity's simple name and the next started activity, if any. It then
 * lists every visible, non-empty TextView in depth-first view order, followed by the latest
 * dialog's texts when that dialog is still showing.
 */
package com.midalio.android.fate_it;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start: Robolectric is the app's host here. This does the host's part only: it starts the
 * stub server, sets up the content providers Android would create at process start, launches
 * SplashActivity, runs its looper for a few seconds and prints what the screen shows.
 * Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Thirty steps of 100 ms advance the paused main looper's clock by 3 s, running posted and
        // delayed tasks as they fall due.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Only the first started activity is read, and it is printed by its component's short
        // class name after the arrow.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Screen: " + activity.getClass().getSimpleName()
                + (next != null ? " -> " + next.getComponent().getShortClassName() : ""));
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // A hidden or fully transparent view is skipped together with its whole subtree, even if
        // some children are themselves VISIBLE.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so they print with their own class name; empty
        // texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
