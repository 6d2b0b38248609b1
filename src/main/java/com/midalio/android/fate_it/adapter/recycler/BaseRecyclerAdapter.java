/*
 * Fits ItemListeners to the common case of a single layout. The constructor registers a delegate
 * that accepts every item and forwards filling to convert, so subclasses supply only convert.
 * Because it is added first, it is delegate 0 and matches before any delegate added later.
 */
package com.midalio.android.fate_it.adapter.recycler;

import android.content.Context;

import java.util.List;

/**
 * ItemListeners with a single row kind: every item uses layoutId and is filled in convert.
 */
public abstract class BaseRecyclerAdapter<T> extends ItemListeners<T> {

    public BaseRecyclerAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T item, int position) {
                BaseRecyclerAdapter.this.convert(holder, item, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T item, int position);
}
