/*
 * RecyclerView adapter that lists a user's gifts, showing each gift's image, name and count. The
 * holder caches its three views when it is created.
 */
package com.midalio.android.fate_it.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.midalio.android.fate_it.bean.UserGift;

import java.util.List;

public class UserGiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<UserGift> gifts;

    public UserGiftAdapter(Context context, List<UserGift> gifts) {
        // The list is kept by reference, so callers that change it must notify the adapter.
        this.gifts = gifts;

    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dt, parent, false);
        return new GiftViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns GiftViewHolder.
        GiftViewHolder gvh = (GiftViewHolder) holder;
        UserGift gift = gifts.get(position);
        Picasso.get().load(gift.getImg()).into(gvh.iconView);
        gvh.nameView.setText(gift.getName());
        // The count gets an x prefix, for example 3 becomes x3.
        gvh.countView.setText("x" + gift.getCount());
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items shift.
        return position;
    }

    class GiftViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView countView;

        public GiftViewHolder(View convertView) {
            super(convertView);
            iconView = convertView.findViewById(R.id.ow);
            nameView = convertView.findViewById(R.id.a5v);
            countView = convertView.findViewById(R.id.a5w);
        }

    }
}
