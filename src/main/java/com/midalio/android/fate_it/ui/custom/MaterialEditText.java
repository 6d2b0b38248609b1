/*
 * Drops the default background in the constructor and paints its own line after the normal
 * drawing, so the line sits over the bottom of the text area.
 */
package com.midalio.android.fate_it.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText drawn as a plain underline: thin and grey, thicker in the text colour while focused.
 */
public class MaterialEditText extends EditText {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialEditText(Context context) {
        this(context, null);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // Thickness is in dp: at density 3 it is 3 px, or 6 px while focused.
        float thickness = (isFocused() ? 2 : 1) * density;
        linePaint.setColor(isFocused() ? getCurrentTextColor() : Color.LTGRAY);
        // Adding the scroll offsets keeps the line at the visible bottom edge after the text has
        // scrolled the canvas.
        float y = getScrollY() + getHeight() - thickness;
        canvas.drawRect(getScrollX(), y, getScrollX() + getWidth(), y + thickness, linePaint);
    }
}
