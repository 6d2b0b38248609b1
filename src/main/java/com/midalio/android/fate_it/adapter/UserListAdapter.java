/*
 * Grid of user avatars for a RecyclerView. Each row loads the user's avatar and shows a badge for
 * type 1. Taps on its square layout go to an optional click listener with the row's position.
 */
package com.midalio.android.fate_it.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.midalio.android.fate_it.bean.UserInfo;
import com.midalio.android.fate_it.ui.custom.SquareLayout1;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener listener;
    private List<UserInfo> users;

    public UserListAdapter(Context context, List<UserInfo> users) {
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fh, parent, false);
        return new UserViewHolder(convertView);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserViewHolder userViewHolder = (UserViewHolder) holder;
        UserInfo user = users.get(position);
        String avatar = user.getAvatar();
        // A new listener is attached on each bind and captures the bound position. The listener
        // field is read at click time, so it may be set after binding, and a null listener makes
        // the tap do nothing.
        userViewHolder.itemLayout.setOnClickListener((v)->{
            if (listener != null) {
                listener.onItemClick(v, position);
            }
        });
        if (!TextUtils.isEmpty(avatar)) {
            RequestCreator creator = Picasso.get().load(avatar);
            creator.config(Bitmap.Config.RGB_565);
            creator.error(R.drawable.t_);
            // The image is resized to the fx dimension on both sides, and a failed load shows the
            // t_ drawable.
            creator.resizeDimen(R.dimen.fx, R.dimen.fx);
            creator.into(userViewHolder.avatarView);

        }
        // Both branches set visibility, so a recycled holder never keeps the badge state of its
        // previous user.
        if (user.getType() == 1) {
            userViewHolder.typeBadgeView.setVisibility(View.VISIBLE);
        } else {
            userViewHolder.typeBadgeView.setVisibility(View.GONE);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the clicked view and the adapter position captured at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        ImageView typeBadgeView;
        SquareLayout1 itemLayout;

        public UserViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.p8);
            typeBadgeView = view.findViewById(R.id.p9);
            itemLayout = view.findViewById(R.id.o8);
        }
    }
}
