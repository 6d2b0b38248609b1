/*
 * Only forwards to LinearLayoutManager's context constructor, which gives a vertical, non-reversed
 * list.
 */
package com.midalio.android.fate_it.ui.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager used by the app's lists.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}
