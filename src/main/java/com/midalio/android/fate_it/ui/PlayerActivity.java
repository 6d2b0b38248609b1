/*
 * All input comes from intent extras. The thumbnail and duration are optional, and the video
 * address is parsed unconditionally.
 */
package com.midalio.android.fate_it.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;

/**
 * Plays the video of VIDEO_URL. Its thumbnail (VIDEO_THUMBNAIL) shows until playback is ready, and
 * its length in seconds (VIDEO_DURATION) shows in a corner.
 */
public class PlayerActivity extends BaseActivity {

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.act_player;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        ImageView thumbnailView = findViewById(R.id.player_thumbnail);
        String thumbnail = getIntent().getStringExtra("VIDEO_THUMBNAIL");
        // A missing or empty thumbnail leaves the image view as the layout defines it.
        if (!TextUtils.isEmpty(thumbnail)) {
            Picasso.get().load(thumbnail).into(thumbnailView);
        }
        int seconds = getIntent().getIntExtra("VIDEO_DURATION", 0);
        // Shown as minutes and seconds, so 125 gives 02:05. Zero or a missing extra leaves the
        // duration text as laid out.
        if (seconds > 0) {
            ((TextView) findViewById(R.id.player_duration))
                    .setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
        }
        VideoView video = findViewById(R.id.player_video);
        video.setMediaController(new MediaController(this));
        // Hides the thumbnail once the player is prepared, so it covers the wait for the video.
        video.setOnPreparedListener(mp -> thumbnailView.setVisibility(View.GONE));
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("VIDEO_URL")));
        // start is called right after the URI is set; the VideoView plays once preparation
        // finishes.
        video.start();
    }
}
