/*
 * getView asks the subclass for a holder only when there is no reusable row. The holder creates
 * the row view, the row is tagged with it, and the current item is bound on every call, whether
 * the row is new or recycled.
 */
package com.midalio.android.fate_it.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list/grid adapters: holds a live list of items and lets a BaseViewHolder build and
 * bind each row. The holder is kept as the row view's tag and reused with convertView.
 */
public abstract class BaseListAdapter<VH extends BaseListAdapter.BaseViewHolder<T>, T> extends BaseAdapter {

    private List<T> items = new ArrayList<>();

    /**
     * Keeps the given list itself (not a copy), so later changes to it show after
     * notifyDataSetChanged; null means an empty list.
     */
    public void setData(List<T> data) {
        items = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    /** The live list the adapter shows. */
    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when items are inserted or removed.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        // A recycled row without a BaseViewHolder tag is treated as new, and it is still passed to
        // createView as convertView.
        if (convertView == null || !(convertView.getTag() instanceof BaseViewHolder)) {
            holder = createViewHolder(position, convertView, parent);
            convertView = holder.createView(position, convertView, parent);
            convertView.setTag(holder);
        } else {
            // The unchecked cast relies on every tagged row coming from this adapter's
            // createViewHolder.
            holder = (VH) convertView.getTag();
        }
        // bind runs for new and recycled rows alike, so it must set every view it uses, or old
        // item data stays visible.
        holder.bind(getItem(position), position);
        return convertView;
    }

    protected abstract VH createViewHolder(int position, View convertView, ViewGroup parent);

    /** One row: createView builds the row view once, bind fills it for each item. */
    public abstract static class BaseViewHolder<T> {

        public abstract View createView(int position, View convertView, ViewGroup parent);

        public abstract void bind(T item, int position);
    }
}
