/*
 * Wraps one BaseActivity and remembers when it last let a click through.
 */
package com.midalio.android.fate_it.utils;

import android.view.View;

import com.midalio.android.fate_it.ui.base.BaseActivity;

/** A click listener that passes clicks to the screen's onCheckDoubleClick, dropping quick repeats. */
public class ClickHandler implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 500;
    private final BaseActivity target;
    /**
     * Starts at 0, so the first click always passes.
     */
    private long lastClickTime;

    public ClickHandler(BaseActivity target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Timed from the last accepted click: of clicks at 0, 300 and 600 ms, the 300 ms one is
        // dropped without updating lastClickTime, so the 600 ms one passes.
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        target.onCheckDoubleClick(v);
    }
}
