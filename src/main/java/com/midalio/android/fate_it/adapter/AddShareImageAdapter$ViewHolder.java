/*
 * Shows one image cell of the share-image list. The holder inflates its layout and binds the
 * ImageView through ButterKnife. On each bind it picks a network image, a default resource or a
 * local file.
 */
package com.midalio.android.fate_it.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.midalio.android.fate_it.bean.ImageItem;

import java.io.File;

public class AddShareImageAdapter$ViewHolder extends BaseListAdapter.BaseViewHolder<ImageItem> {
    @Bind(R.id.at)
    ImageView mImageView;

    @Override
    public View createView(int viewType, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bd, parent, false);
        // Fills mImageView through the generated binder, so bind depends on this having run first.
        ButterKnife.bind(this, itemView);
        return itemView;
    }

    @Override
    public void bind(ImageItem item, int position) {
        // A network path wins over a local path, and the default add resource is shown only when
        // both are empty.
        if (!TextUtils.isEmpty(item.getNetImagePath())) {
            RequestCreator creator = Picasso.get().load(item.getNetImagePath());
            // RGB_565 drops alpha and uses half the memory per pixel of ARGB_8888.
            creator.config(Bitmap.Config.RGB_565);
            creator.into(mImageView);
        } else if (TextUtils.isEmpty(item.getPicUrl())) {
            mImageView.setImageResource(item.getResDefaultAdd());
        } else {
            File file = new File(item.getPicUrl());
            RequestCreator creator = Picasso.get().load(file);
            creator.config(Bitmap.Config.RGB_565);
            creator.into(mImageView);
        }
    }
}
