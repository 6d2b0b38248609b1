/*
 * Builds both child views in code in the constructor, so any XML children come after them. The
 * title is centred in the whole bar; the button is pinned right and fills the bar's height, so its
 * tap area is full height.
 */
package com.midalio.android.fate_it.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Screen title bar: a centred title and an optional text button at the right end, hidden until
 * it gets a text.
 */
public class TitleBar extends RelativeLayout {

    private final TextView titleView;
    private final TextView rightButton;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        rightButton = new TextView(context);
        rightButton.setGravity(Gravity.CENTER);
        // 12 dp of side padding is 24 px at density 2.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        rightButton.setPadding(padding, 0, padding, 0);
        rightButton.setVisibility(GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightButton, rightParams);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightBtText(String text) {
        // Any call makes the button visible, even with empty text; setRightBtClick alone never
        // shows it.
        rightButton.setText(text);
        rightButton.setVisibility(VISIBLE);
    }

    public void setRightBtClick(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
}
