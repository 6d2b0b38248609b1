/*
 * Lets LinearLayout place the children normally and then shifts them by translation, which only
 * moves the drawing, so the row still takes its full unshifted width.
 */
package com.midalio.android.fate_it.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Horizontal row of round avatars where each child overlaps the one before it by a third of
 * its width.
 */
public class CircleStackView extends LinearLayout {

    public CircleStackView(Context context) {
        this(context, null);
    }

    public CircleStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Shifts grow with the index: with 90 px children, child 1 moves 30 left and child 2
            // moves 60, so each overlaps its neighbour by 30.
            child.setTranslationX(-i * child.getWidth() / 3f);
        }
    }
}
