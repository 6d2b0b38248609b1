/*
 * Shows a list of UserPhoto items in which the first position always shows a fixed local image and
 * every later position loads the item's photo URL with Picasso. createViewHolder returns an empty
 * holder whose views createView fills before bind runs.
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
import com.midalio.android.fate_it.bean.UserPhoto;

/**
 * 用户照片列表适配器
 */
public class UserPhotoAdapter extends BaseListAdapter<UserPhotoAdapter.UserPhotoViewHolder, UserPhoto> {

    @Override
    protected UserPhotoViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
        return new UserPhotoViewHolder();
    }

    /**
     * 照片ViewHolder
     */
    class UserPhotoViewHolder extends BaseViewHolder<UserPhoto> {

        private ImageView photoView;
        private TextView hintText;

        /**
         * 绑定照片数据
         */
        @Override
        public void bind(UserPhoto data, int position) {
            // Position 0 ignores its data entirely and also hides the hint text.
            if (position == 0) {
                // 第一项显示固定图片
                this.photoView.setImageResource(R.drawable.p8);
                this.hintText.setVisibility(View.GONE);
            } else {
                // 加载网络图片
                String picUrl = data.getPhoto();
                // Images decode as RGB_565 and fall back to the t_ drawable on failure. An empty
                // or null URL starts no load and leaves the image as it was.
                if (!TextUtils.isEmpty(picUrl)) {

                    RequestCreator request = Picasso.get().load(picUrl);
                    request.config(Bitmap.Config.RGB_565);
                    request.error(R.drawable.t_);
                    request.into(this.photoView);
                }
            }
        }

        /**
         * 创建照片Item视图
         */
        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.ar, parent, false);

            // Views are cached on the holder here. bind assumes this has already run.
            this.photoView = viewItem.findViewById(R.id.lm);
            this.hintText = viewItem.findViewById(R.id.a87);

            return viewItem;
        }

    }
}
