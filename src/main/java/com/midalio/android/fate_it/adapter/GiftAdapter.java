/*
 * Lists a user's gifts, one row per UserGift showing its image, its name and a count.
 * createViewHolder gives a fresh GiftHolder. Its createView inflates the row and caches three
 * views, and bind fills them from one gift, so createView must have run on the same holder before
 * bind.
 */
package com.midalio.android.fate_it.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.midalio.android.fate_it.bean.UserGift;

public class GiftAdapter extends BaseListAdapter<GiftAdapter.GiftHolder, UserGift> {
    @Override
    protected GiftHolder createViewHolder(int position, View view, ViewGroup parent) {
        return new GiftHolder();
    }

    class GiftHolder extends BaseViewHolder<UserGift> {
        private ImageView image;
        private TextView nameText;
        private TextView countText;

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dx, parent, false);
            image = view.findViewById(R.id.ov);
            nameText = view.findViewById(R.id.a5p);
            countText = view.findViewById(R.id.a5o);
            return view;
        }

        @Override
        public void bind(UserGift data, int position) {
            // When the image URL is null or empty nothing is loaded, and the ImageView is left as
            // it was.
            if (!TextUtils.isEmpty(data.getImg())) {
                RequestCreator rc = Picasso.get().load(data.getImg());
                // RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory but
                // drops transparency.
                rc.config(Bitmap.Config.RGB_565);
                rc.error(R.drawable.t_);
                rc.into(image);
            }

            nameText.setText(data.getName());
            // A count of 3 is shown as "x 3".
            countText.setText("x " + data.getCount());


        }
    }
}
