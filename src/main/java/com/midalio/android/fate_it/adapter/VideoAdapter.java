/*
 * Shows video thumbnails in a RecyclerView, one row per VideoBean, with position 0 drawn as a
 * fixed image. Each bind loads the cover through Picasso at 30 by 30 dp and wires the cover, play
 * icon and more button to the item and more listeners. Those handlers read the listener fields
 * when clicked, so the listeners can be set or replaced at any time.
 */
package com.midalio.android.fate_it.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.midalio.android.fate_it.bean.VideoBean;
import com.midalio.android.fate_it.utils.DensityUtils;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * The entry at index 0 counts toward the size, but its data is never shown, because position 0
     * always draws the fixed image.
     */
    private List<VideoBean> videos;

    public VideoAdapter(Context context, List<VideoBean> videos) {
        this.context = context;
        this.videos = videos;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dy, viewGroup, false);
        // Returning true lets each drawing pass of the row go ahead.
        view.getViewTreeObserver().addOnPreDrawListener(() -> {
            view.getMeasuredHeight();
            return true;
        });
        return new VideoHolder(view);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoHolder videoHolder = (VideoHolder) holder;
        // the first item is a fixed placeholder image without play or more buttons
        if (position == 0) {
            RequestCreator rc = Picasso.get().load(R.drawable.p8);
            rc.config(Bitmap.Config.RGB_565);
            // Every cover is resized to the same 30 dp square, converted to pixels by
            // DensityUtils.
            rc.resize(DensityUtils.dp2px(context, 30.0F), DensityUtils.dp2px(context, 30.0F));
            rc.into(videoHolder.cover);
            videoHolder.playIcon.setVisibility(View.GONE);
            videoHolder.moreButton.setVisibility(View.GONE);
        } else {
            VideoBean video = videos.get(position);
            // Without a thumbnail URL, the video address itself is parsed as a Uri and handed to
            // Picasso.
            if (!TextUtils.isEmpty(video.getVideoPic())) {
                RequestCreator reqCreater = Picasso.get().load(video.getVideoPic());
                reqCreater.config(Bitmap.Config.RGB_565);
                reqCreater.resize(DensityUtils.dp2px(context, 30.0F), DensityUtils.dp2px(context, 30.0F));
                reqCreater.into(videoHolder.cover);
            } else {
                RequestCreator reqCreater = Picasso.get().load(Uri.parse(video.getVideo()));
                reqCreater.config(Bitmap.Config.RGB_565);
                reqCreater.resize(DensityUtils.dp2px(context, 30.0F), DensityUtils.dp2px(context, 30.0F));
                reqCreater.into(videoHolder.cover);
            }

            // Set visible again because a holder last bound at position 0, with these views
            // hidden, can be reused for another position.
            videoHolder.playIcon.setVisibility(View.VISIBLE);
            videoHolder.moreButton.setVisibility(View.VISIBLE);
        }

        // Handlers are set on every bind, replacing those from this holder's previous binding, and
        // report the position passed to this bind. Cover taps at position 0 are still reported
        // even though its play and more buttons are hidden.
        videoHolder.playIcon.setOnClickListener(v -> {
            if (itemListener != null) {
                // The play icon and the cover both go to the item listener, each passing its own
                // view so the receiver can tell which one was tapped.
                itemListener.onItemClick(videoHolder.playIcon, position);
            }
        });

        videoHolder.cover.setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemClick(videoHolder.cover, position);
            }
        });
        videoHolder.moreButton.setOnClickListener(v -> {
            if (moreListener != null) {
                moreListener.onMoreClick(videoHolder.moreButton, position);
            }
        });

    }

    class VideoHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        ImageView playIcon;
        ImageView moreButton;

        VideoHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.r);
            playIcon = itemView.findViewById(R.id.mb);
            moreButton = itemView.findViewById(R.id.kl);
        }
    }


    /**
     * Both listeners start null, and clicks are ignored until the matching setter is called.
     */
    private VideoMoreClickListener moreListener;

    public void setOnItemClickListener(VideoItemClickListener listener) {
        this.itemListener = listener;
    }

    private VideoItemClickListener itemListener;

    public void setOnMoreClickListener(VideoMoreClickListener listener) {
        this.moreListener = listener;
    }


    /**
     * pos equals the index into videos, since this adapter has no header rows.
     */
    public interface VideoItemClickListener {
        void onItemClick(View view, int pos);
    }


    public interface VideoMoreClickListener {
        void onMoreClick(View view, int pos);
    }


}
