/*
 * Binds the recyclerView field of MyBlackListActivity to its required view, and sets it back to
 * null on unbind.
 */
package com.midalio.android.fate_it.ui;

import butterknife.ButterKnife;

import com.ralrarix.xl.R;

public class MyBlackListActivity$$ViewBinder<T extends MyBlackListActivity> implements ButterKnife.ViewBinder<T> {

    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.bm, "field 'recyclerView'"), R.id.bm, "field 'recyclerView'");
    }

    public void unbind(T target) {
        target.recyclerView = null;
    }
}
