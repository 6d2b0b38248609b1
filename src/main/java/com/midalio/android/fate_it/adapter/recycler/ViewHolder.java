/*
 * Wraps a row view for the recycler adapters and caches findViewById results by id, so repeated
 * binds of one holder look each child up once. setText and setImage return the holder, so calls
 * can be chained.
 */
package com.midalio.android.fate_it.adapter.recycler;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * RecyclerView holder of BaseRecyclerAdapter that finds and caches its child views by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A lookup that finds nothing stores null, and get returns null again, so the search
            // repeats next time. The cast to V is unchecked, so a wrong type fails at the caller.
            views.put(viewId, view);
        }
        return (V) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    /** Loads the image at url into the ImageView; an empty url clears it. */
    public ViewHolder setImage(int viewId, String url) {
        ImageView imageView = getView(viewId);
        if (TextUtils.isEmpty(url)) {
            // Clearing the drawable keeps a recycled row from showing the previous item's picture.
            imageView.setImageDrawable(null);
        } else {
            Picasso.get().load(url).config(Bitmap.Config.RGB_565).into(imageView);
        }
        return this;
    }
}
