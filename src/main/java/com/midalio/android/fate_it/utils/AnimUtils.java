/*
 * Runs a two-stage ViewPropertyAnimator chain on a view already in a layout: a 500 ms grow from
 * scale 0 to 1, then, after a 1500 ms delay, an 800 ms rise by its own height while fading to
 * transparent.
 */
package com.midalio.android.fate_it.utils;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

/** The gift animation. */
public class AnimUtils {

    /**
     * Grows the gift view in at point (its top-left corner), holds it, then lets it rise and fade
     * out, and removes it from its parent.
     */
    public static void startGiftAnimation(final View view, PointF point) {
        view.setX(point.x);
        view.setY(point.y);
        view.setScaleX(0f);
        view.setScaleY(0f);
        // The second stage starts in the first one's end action, so getHeight is read 500 ms
        // later, once the view has been laid out.
        view.animate().scaleX(1f).scaleY(1f).setDuration(500).withEndAction(() ->
                view.animate().translationYBy(-view.getHeight()).alpha(0f).setStartDelay(1500)
                        .setDuration(800).withEndAction(() -> {
                            // getParent is null once the view has been detached, and the
                            // instanceof check then skips the removal.
                            if (view.getParent() instanceof ViewGroup) {
                                ((ViewGroup) view.getParent()).removeView(view);
                            }
                        }));
    }
}
