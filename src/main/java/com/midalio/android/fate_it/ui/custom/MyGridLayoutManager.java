/*
 * Only forwards to GridLayoutManager's two-argument constructor, which lays items out vertically
 * in spanCount columns with default settings.
 */
package com.midalio.android.fate_it.ui.custom;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Vertical GridLayoutManager with spanCount columns, used by the app's grids.
 */
public class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
