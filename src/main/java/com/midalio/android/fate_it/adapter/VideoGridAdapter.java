/*
 * Shows video thumbnails in a RecyclerView grid, capped at four cells in preview mode 0, with a
 * lock icon over each cell while the session status is 0. Thumbnails load through Picasso without
 * its memory cache, and taps are forwarded with the bound position to an optional
 * VideoItemClickListener.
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

import com.bumptech.glide.Glide;
import com.ralrarix.xl.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.midalio.android.fate_it.bean.VideoBean;
import com.midalio.android.fate_it.ui.login.SessionManager;

import java.util.List;

public class VideoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Kept by reference, so getItemCount and onBindViewHolder see changes made to the caller's
     * list.
     */
    private List<VideoBean> videos;
    private int previewMode;
    private VideoItemClickListener clickListener;

    public VideoGridAdapter(Context context, List<VideoBean> videos, int previewMode) {
        this.context = context;
        this.videos = videos;
        this.previewMode = previewMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.eb, viewGroup, false);
        view.getViewTreeObserver().addOnPreDrawListener(()->{view.getMeasuredHeight(); return true;});
        return new VideoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Preview mode 0 caps the count, so 7 videos show 4 cells and 3 videos show 3. Any other
        // mode shows every video.
        if (previewMode == 0 && videos.size() >= 4) {
            return 4;
        }
        return videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
        VideoBean video = videos.get(position);

        // Status 0 shows the lock image, loaded with Glide from a local drawable, and any other
        // status hides the icon.
        if (SessionManager.UserManager.getInstance().getStatus() == 0) {
            videoViewHolder.lockIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.nv).into(videoViewHolder.lockIcon);
        } else {
            videoViewHolder.lockIcon.setVisibility(View.GONE);
        }

        // Load video thumbnail
        String thumbnail = video.getVideoPic();
        // An empty or null thumbnail URL starts no load and clears what a recycled cell showed.
        if (!TextUtils.isEmpty(thumbnail)) {
            RequestCreator request = Picasso.get().load(thumbnail);
            // NO_CACHE skips reading Picasso's memory cache and NO_STORE skips writing to it, so
            // each bind fetches the thumbnail again instead of reusing a decoded bitmap.
            request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            request.error(R.drawable.pg);

            request.config(Bitmap.Config.RGB_565);
            request.into(videoViewHolder.thumbnail);
        } else {
            Picasso.get().cancelRequest(videoViewHolder.thumbnail);
            videoViewHolder.thumbnail.setImageDrawable(null);
        }

        videoViewHolder.itemView.setOnClickListener((view)-> {
            // The position passed on is the one captured at bind time, and taps do nothing while
            // no listener is set.
            if(clickListener != null){
                clickListener.onItemClick(videoViewHolder.itemView, position);
            }
        });
    }

    /**
     * Can be called at any time, because the click handlers read this field when tapped, so rows
     * already bound pick up the new listener.
     */
    public void setOnItemClickListener(VideoItemClickListener listener){
        this.clickListener = listener;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView lockIcon;

        public VideoViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.r);
            lockIcon = view.findViewById(R.id.p4);
        }
    }

    public interface VideoItemClickListener {
        void onItemClick(View view, int position);
    }

}
