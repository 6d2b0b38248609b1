/*
 * Each row's view type is the index of the first delegate whose isForViewType accepts the item.
 * onCreateViewHolder and onBindViewHolder use that index to get back to the delegate. Delegates
 * must be added before any rows are shown, since view type numbers are their positions in the
 * list. Click listeners are set once per created holder and read the adapter position at tap time.
 */
package com.midalio.android.fate_it.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a live list whose rows come from item view delegates: the first
 * delegate that accepts an item gives its row layout and fills it. Taps and long presses go to
 * the ItemClickListener.
 */
public class ItemListeners<T> extends RecyclerView.Adapter<ViewHolder> {

    /** Tap and long press on a row; position is the adapter position. */
    public interface ItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    /** One row kind: which items it shows, its layout, and how it fills a row. */
    public interface ItemViewDelegate<T> {
        int getItemViewLayoutId();

        boolean isForViewType(T item, int position);

        void convert(ViewHolder holder, T item, int position);
    }

    protected final Context context;
    /**
     * Kept as given, not copied; the caller changes it and notifies the adapter. getItemCount
     * treats null as no rows.
     */
    protected final List<T> datas;
    private final List<ItemViewDelegate<T>> delegates = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public ItemListeners(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    public ItemListeners<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        delegates.add(delegate);
        return this;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        T item = datas.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        // An item that no delegate accepts fails here rather than showing a blank row.
        throw new IllegalArgumentException("No delegate for item at position " + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(delegates.get(viewType).getItemViewLayoutId(), parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        itemView.setOnClickListener(v -> {
            // The position is read at tap time, not when the holder is created, so a reused holder
            // reports its current row. NO_POSITION during a pending layout change makes the tap do
            // nothing.
            int position = holder.getAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(v, holder, position);
            }
        });
        itemView.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            // With no listener or no position, the long press returns false and is not consumed.
            return itemClickListener != null && position != RecyclerView.NO_POSITION
                    && itemClickListener.onItemLongClick(v, holder, position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Finds the delegate again from the position, walking the delegates a second time for each
        // bind.
        delegates.get(getItemViewType(position)).convert(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }
}
