/*
 * The holder finds its views once in createView, and bind fills them for each item. Each bind also
 * replaces the button's click listener so that it captures the current item.
 */
package com.midalio.android.fate_it.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.bean.GoodsItem;
import com.midalio.android.fate_it.download.DownloadService;

/**
 * App list. The download button hands the item's URL to DownloadService.
 */
public class GoodsAdapter extends BaseListAdapter<GoodsAdapter.GoodsViewHolder, GoodsItem> {

    @Override
    protected GoodsViewHolder createViewHolder(int viewType, View convertView, ViewGroup parent) {
        return new GoodsViewHolder();
    }

    class GoodsViewHolder extends BaseListAdapter.BaseViewHolder<GoodsItem> {
        private ImageView iconView;
        private TextView nameView;
        private TextView descView;
        private Button downloadButton;

        @Override
        public void bind(GoodsItem item, int position) {
            // With an empty icon no request is made, and a failed request shows the error
            // drawable.
            if (!TextUtils.isEmpty(item.getIcon())) {
                RequestCreator creator = Picasso.get().load(item.getIcon());
                creator.config(Bitmap.Config.RGB_565);
                creator.error(R.drawable.pg);
                creator.into(iconView);
            }
            nameView.setText(item.getName());
            descView.setText(item.getDesc());
            // The listener is set on every bind because the anonymous listener captures item; a
            // listener from an earlier bind would start the download for that earlier item.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent's context comes from the button, but the service is started
                    // through App.getInstance(), with the URL carried in the appUrl extra.
                    Intent intent = new Intent(downloadButton.getContext(), DownloadService.class);
                    intent.putExtra("appUrl", item.getDownloadUrl());
                    App.getInstance().startService(intent);
                }
            });

        }

        @Override
        public View createView(int viewType, View convertView, ViewGroup parent) {
            // Views are looked up once here and kept in fields, so bind must run after createView.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.du, parent, false);
            iconView = itemView.findViewById(R.id.i1);
            nameView = itemView.findViewById(R.id.i2);
            TextView typeView = itemView.findViewById(R.id.i3);
            descView = itemView.findViewById(R.id.hz);
            downloadButton = itemView.findViewById(R.id.i0);
            return itemView;
        }
    }
}
