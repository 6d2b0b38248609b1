/*
 * Lists voice or video hosts in a RecyclerView. Each row shows the nickname, age, height and
 * description, two prices, the avatar, and a status badge whose text and colors come from the
 * status and busy flags. The adapter is itself the click listener for every row's play button.
 * Each button carries its position as a tag, and onClick forwards that position to the optional
 * item listener.
 */
package com.midalio.android.fate_it.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.midalio.android.fate_it.bean.VoiceBean;
import com.midalio.android.fate_it.ui.custom.shape.ShapeBuilder;
import com.midalio.android.fate_it.utils.DensityUtils;

import java.util.ArrayList;

public class VoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private OnItemClickListener listener;
    private ArrayList<VoiceBean> voices;

    public VoiceAdapter(Context context, ArrayList<VoiceBean> voices) {
        this.context = context;
        this.voices = voices;
    }

    /**
     * Builds a rectangle with a 1 dp stroke in strokeColor, fillColor as its solid fill and a
     * corner radius of R.integer.v converted from dp to pixels, then applies it to the status
     * view. The color arguments are resource ids, not color values.
     */
    private void bindStatusStyle(TextView statusView, String status, int fillColor, int strokeColor) {
        statusView.setText(status);
        ShapeBuilder builder = ShapeBuilder.create();
        builder.setShape(GradientDrawable.RECTANGLE);
        builder.setStroke(DensityUtils.dp2px(context, 1), context.getResources().getColor(strokeColor));
        builder.setSolidColor(context.getResources().getColor(fillColor));
        builder.setCornerRadius(DensityUtils.dp2px(context, context.getResources().getInteger(R.integer.v)));
        builder.applyTo(statusView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ec, parent, false);
        return new VoiceViewHolder(itemView);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is the Integer position set during binding, unboxed here.
            listener.onItemClick(v, ((Integer) v.getTag()).intValue());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VoiceViewHolder myHolder = (VoiceViewHolder) holder;
        VoiceBean voiceBean = voices.get(position);
        myHolder.nicknameView.setText("" + voices.get(position));
        myHolder.nicknameView.setText(voiceBean.getNickname());
        // For example age 25, height 170 and description d give 25岁/170CM/d.
        myHolder.infoView.setText(voiceBean.getAge() + "岁/" + voiceBean.getHeight() + "CM/" + voiceBean.getUserDesc());
        // One shared listener serves every row, and the position tag tells the rows apart. The tag
        // is rewritten on each bind, so a recycled button reports its new position.
        myHolder.playButton.setOnClickListener(this);
        myHolder.playButton.setTag(position);
        myHolder.priceView.setText("视频:" + voiceBean.getnVipVideoPrice() + "币");
        myHolder.vipPriceView.setText("VIP " + voiceBean.getVipVideoPrice() + "Y币");
        RequestCreator creator = Picasso.get().load(voiceBean.getAvatar());
        creator.config(Bitmap.Config.RGB_565);
        creator.into(myHolder.avatarView);
        // Status 1 takes precedence over the busy flag. The busy style applies only when status is
        // not 1, and the third style covers all other cases.
        if (voiceBean.getStatus() == 1) {
            bindStatusStyle(myHolder.statusView, context.getString(R.string.gs), R.color.b1, R.color.b2);
        } else if (voiceBean.getIsBusy() == 1) {
            bindStatusStyle(myHolder.statusView, context.getString(R.string.gr), R.color.ax, R.color.ay);
        } else {
            bindStatusStyle(myHolder.statusView, context.getString(R.string.gt), R.color.cn, R.color.co);
        }
    }

    @Override
    public int getItemCount() {
        return voices.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    class VoiceViewHolder extends RecyclerView.ViewHolder {
        TextView nicknameView;
        TextView infoView;
        TextView statusView;
        TextView priceView;
        TextView vipPriceView;
        ImageView avatarView;
        View playButton;

        public VoiceViewHolder(View view) {
            super(view);
            nicknameView = view.findViewById(R.id.a73);
            infoView = view.findViewById(R.id.a67);
            statusView = view.findViewById(R.id.a9l);
            priceView = view.findViewById(R.id.a8h);
            vipPriceView = view.findViewById(R.id.a8l);
            avatarView = view.findViewById(R.id.la);
            playButton = view.findViewById(R.id.za);
        }
    }
}
