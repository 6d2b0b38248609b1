/*
 * Centres its content, and on the first setTitle it finds or creates the title TextView, which it
 * then reuses. Each of the three show methods sets both flags, so at most one flag is on and
 * moving between states needs no reset.
 */
package com.midalio.android.fate_it.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header tile of a privilege (VIP, Y coins, binding) with a title and a state: normal, partly
 * done or done. The state shows as the tile's activated (done) and selected (partly done) flags,
 * so backgrounds and colours can follow it through state lists.
 */
public class PrivilegeLinearLayout extends LinearLayout {

    private TextView titleView;

    public PrivilegeLinearLayout(Context context) {
        this(context, null);
    }

    public PrivilegeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /** Shows the title in the tile's first TextView, adding one if the tile has none. */
    public void setTitle(String title) {
        if (titleView == null) {
            // The lookup runs once, so a TextView added after it is never picked up.
            titleView = findTextView(this);
            if (titleView == null) {
                titleView = new TextView(getContext());
                // A created title is appended after any existing children.
                addView(titleView);
            }
        }
        titleView.setText(title);
    }

    private static TextView findTextView(View view) {
        // Searches depth-first in child order; the first TextView found wins, even one nested in
        // an inner group, and the result is null if there is none.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void showNormal() {
        // ViewGroup passes both flags on to its children, so the children's state lists follow
        // too.
        setActivated(false);
        setSelected(false);
    }

    public void showPartial() {
        setActivated(false);
        setSelected(true);
    }

    public void showCompleted() {
        setActivated(true);
        setSelected(false);
    }
}
