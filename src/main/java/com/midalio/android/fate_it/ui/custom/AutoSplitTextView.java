/*
 * Re-breaks the text after each layout, measuring one character at a time with the view's own
 * Paint against the width inside the padding. Breaks it adds carry a marker, and the marker is
 * stripped before the next pass, so a width change re-flows the text from its own lines.
 */
package com.midalio.android.fate_it.ui.custom;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that breaks lines at the last character that fits the width instead of at word
 * boundaries, so mixed Chinese/Latin text fills each line.
 */
public class AutoSplitTextView extends TextView {

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        String raw = getText().toString();
        String split = split(raw.replace("\u200B\n", ""), getPaint(), width);
        // Without this check setText would request another layout and loop; an unchanged width
        // yields the same string and stops here.
        if (!split.equals(raw)) {
            setText(split);
        }
    }

    /** Inserts a marked break wherever the next character would pass the width. */
    private static String split(String text, Paint paint, float width) {
        StringBuilder out = new StringBuilder();
        for (String line : text.split("\n", -1)) {
            if (out.length() > 0) {
                out.append('\n');
            }
            float lineWidth = 0;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                float w = paint.measureText(String.valueOf(c));
                // Example: width 100 and characters 30 wide means three fit (90), and the fourth
                // would reach 120, so the break goes before it. lineWidth > 0 lets a character
                // wider than the line sit alone.
                if (lineWidth + w > width && lineWidth > 0) {
                    out.append("\u200B\n");
                    lineWidth = 0;
                }
                out.append(c);
                lineWidth += w;
            }
        }
        return out.toString();
    }
}
