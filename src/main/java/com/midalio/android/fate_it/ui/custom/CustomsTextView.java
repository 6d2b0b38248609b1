/*
 * Sets single-line mode and end ellipsizing in the constructor, so callers need no attributes for
 * it; a later setSingleLine or setEllipsize call overrides them.
 */
package com.midalio.android.fate_it.ui.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line TextView for list titles: text that does not fit ends with an ellipsis.
 */
public class CustomsTextView extends TextView {

    public CustomsTextView(Context context) {
        this(context, null);
    }

    public CustomsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
