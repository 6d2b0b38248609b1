/*
 * Gives BaseListAdapter a new AddShareImageAdapter$ViewHolder for each new cell; that holder
 * builds and binds the cell.
 */
package com.midalio.android.fate_it.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.midalio.android.fate_it.bean.ImageItem;

/**
 * Grid of images to share; each cell is an AddShareImageAdapter$ViewHolder.
 */
public class AddShareImageAdapter extends BaseListAdapter<AddShareImageAdapter$ViewHolder, ImageItem> {

    @Override
    protected AddShareImageAdapter$ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
        return new AddShareImageAdapter$ViewHolder();
    }
}
