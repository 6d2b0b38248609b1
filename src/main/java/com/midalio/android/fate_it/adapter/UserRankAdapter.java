/*
 * Ranking list adapter. Each row shows the rank as a medal icon for the top three or as a number
 * otherwise, then the avatar, the nickname and a sex icon with the age. It also shows a value
 * whose label and badge background depend on the user's sex. Taps on a row go to the listener set
 * through setOnItemClickListener.
 */
package com.midalio.android.fate_it.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.midalio.android.fate_it.bean.UserRank;
import com.midalio.android.fate_it.ui.custom.CircleImageView;

import java.util.List;

public class UserRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener listener;
    private List<UserRank.UserRK> users;

    public UserRankAdapter(Context context, List<UserRank.UserRK> users) {
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.e6, parent, false);
        return new RankViewHolder(convertView);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RankViewHolder rankViewHolder = (RankViewHolder) holder;
        UserRank.UserRK user = users.get(position);
        // Ranks are one-based: position 0 shows the rk icon with empty text, positions 1 and 2
        // show the rl and rm icons, and position 4 shows the text 5 with the icon hidden. Each
        // case sets both views, so a recycled row never keeps the other style.
        switch (position + 1) {
            case 1:
                rankViewHolder.rankText.setText("");
                rankViewHolder.rankIcon.setVisibility(View.VISIBLE);
                rankViewHolder.rankIcon.setImageResource(R.drawable.rk);
                break;
            case 2:
                rankViewHolder.rankText.setText("");
                rankViewHolder.rankIcon.setVisibility(View.VISIBLE);
                rankViewHolder.rankIcon.setImageResource(R.drawable.rl);
                break;
            case 3:
                rankViewHolder.rankText.setText("");
                rankViewHolder.rankIcon.setVisibility(View.VISIBLE);
                rankViewHolder.rankIcon.setImageResource(R.drawable.rm);
                break;
            default:
                rankViewHolder.rankText.setText(String.valueOf(position + 1));
                rankViewHolder.rankIcon.setVisibility(View.GONE);
                break;
        }
        String avatar = user.getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            RequestCreator creator = Picasso.get().load(avatar);
            creator.config(Bitmap.Config.RGB_565);
            creator.error(R.drawable.t_);
            creator.into(rankViewHolder.avatarView);
        } else {
            // Cancelling any pending Picasso request stops an earlier load for this recycled view
            // from replacing the placeholder.
            Picasso.get().cancelRequest(rankViewHolder.avatarView);
            rankViewHolder.avatarView.setImageResource(R.drawable.t_);
        }
        rankViewHolder.nicknameView.setText(user.getNickname());
        // Sex "2" picks sv and any other value picks sy; getSex() must be non-null here.
        Drawable drawable = rankViewHolder.sexAgeView.getResources().getDrawable(user.getSex().equals("2") ? R.drawable.sv : R.drawable.sy);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to a square
        // the size of the text, for example 42 px text gives a 42 by 42 icon.
        drawable.setBounds(0, 0, (int) rankViewHolder.sexAgeView.getTextSize(), (int) rankViewHolder.sexAgeView.getTextSize());
        rankViewHolder.sexAgeView.setCompoundDrawables(drawable, null, null, null);
        rankViewHolder.sexAgeView.setText(user.getAge() + "岁");
        // The lambda calls the listener with no null check, so setOnItemClickListener must be
        // called before any row can be tapped; the reported position is the one captured at this
        // bind.
        rankViewHolder.itemView.setOnClickListener(v -> {
            listener.onItemClick(rankViewHolder.itemView, position);
        });
        // Sex "1" gets the wealth label and the bq background; any other value gets the charm
        // label and the bv background.
        if (user.getSex().equals("1")) {
            rankViewHolder.charmLabelView.setText("财富值:");
            rankViewHolder.sexAgeView.setBackgroundResource(R.drawable.bq);
        }else{
            rankViewHolder.charmLabelView.setText("魅力值:");
            rankViewHolder.sexAgeView.setBackgroundResource(R.drawable.bv);
        }
        // Concatenating with an empty string converts the ycoin value to text.
        rankViewHolder.ycoinView.setText("" + user.getYcoin());
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    class RankViewHolder extends RecyclerView.ViewHolder {
        TextView rankText;
        CircleImageView avatarView;
        TextView nicknameView;
        TextView sexAgeView;
        TextView ycoinView;
        TextView charmLabelView;
        ImageView rankIcon;

        public RankViewHolder(View view) {
            super(view);
            rankText = view.findViewById(R.id.a90);
            avatarView = view.findViewById(R.id.pl);
            nicknameView = view.findViewById(R.id.a8z);
            sexAgeView = view.findViewById(R.id.a91);
            ycoinView = view.findViewById(R.id.a8u);
            charmLabelView = view.findViewById(R.id.a8v);
            rankIcon = view.findViewById(R.id.od);
        }
    }
}
