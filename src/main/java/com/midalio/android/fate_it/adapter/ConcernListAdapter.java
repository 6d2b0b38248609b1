/*
 * Fills each row of a list of ConcernBean items with an avatar, name, age, city and picture count,
 * building on the shared list-adapter base class. createViewHolder hands out an empty holder, and
 * bind copies one bean's fields into that holder's views.
 */
package com.midalio.android.fate_it.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.midalio.android.fate_it.bean.ConcernBean;
import com.midalio.android.fate_it.ui.custom.CircleImageView;

/**
 * Holder views are looked up once in createView and then reused. bind depends on createView
 * having already run on the same holder.
 */
public class ConcernListAdapter extends BaseListAdapter<ConcernListAdapter.ConcernViewHolder, ConcernBean> {

    /**
     * The holder starts with no views, and its view fields stay null until createView fills them.
     */
    @Override
    protected ConcernViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
        return new ConcernViewHolder();
    }

    class ConcernViewHolder extends BaseViewHolder<ConcernBean> {

        private CircleImageView avatarView;
        private TextView nameText;
        private TextView ageText;
        private TextView cityText;
        private TextView picCountText;

        @Override
        public void bind(ConcernBean data, int position) {

            String avatarUrl = data.getAvatar();
            if (!TextUtils.isEmpty(avatarUrl)) {

                // The avatar is decoded as RGB_565 (two bytes per pixel, no alpha) and scaled to a
                // square whose side is the fx dimension. It is replaced by the t_ drawable if
                // loading fails, and an empty or null URL starts no request and leaves the image
                // view as it was.
                RequestCreator request = Picasso.get().load(avatarUrl);
                request.config(Bitmap.Config.RGB_565);

                request.error(R.drawable.t_);
                request.resizeDimen(R.dimen.fx, R.dimen.fx);
                request.into(this.avatarView);
            }
            this.nameText.setText(data.getName());
            // Concatenating with an empty string turns the int into text, because passing the int
            // straight to setText would be read as a string resource id.
            this.ageText.setText("" + data.getAge());

            // The city id is shown as-is, and a null or empty id shows a fixed placeholder text
            // instead.
            if (!TextUtils.isEmpty(data.getCityId())) {
                this.cityText.setText(data.getCityId());
            } else {
                this.cityText.setText("为设置");
            }
            this.picCountText.setText("" + data.getPicCount());
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.bx, parent, false);
            this.avatarView = viewItem.findViewById(R.id.f4);
            this.nameText = viewItem.findViewById(R.id.f6);
            this.ageText = viewItem.findViewById(R.id.f0);
            this.cityText = viewItem.findViewById(R.id.f3);
            this.picCountText = viewItem.findViewById(R.id.f8);
            return viewItem;
        }

    }
}
