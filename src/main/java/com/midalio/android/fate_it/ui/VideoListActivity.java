/*
 * Takes the video list straight from the intent, puts the owner's name in the title and lays the
 * videos out three per row. The same list backs both the adapter and the tap handler, so a grid
 * position always indexes the same video.
 */
package com.midalio.android.fate_it.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.midalio.android.fate_it.adapter.VideoGridAdapter;
import com.midalio.android.fate_it.bean.VideoBean;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.ralrarix.xl.R;

import java.util.List;

/** The videos of another user ("name", "videoList") in a grid; a tap plays the video. */
public class VideoListActivity extends BaseActivity {

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.act_video_list;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onViewCreate(Bundle savedInstanceState) {
        // The list arrives as the Serializable that UserInfoActivity put in, so the cast is
        // unchecked.
        List<VideoBean> videos = (List<VideoBean>) getIntent().getSerializableExtra("videoList");
        ((TextView) findViewById(R.id.video_list_title))
                .setText(getString(R.string.video_list_title, getIntent().getStringExtra("name")));
        RecyclerView grid = findViewById(R.id.video_list_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        // previewMode 1: the whole list, not the 4-item preview
        VideoGridAdapter adapter = new VideoGridAdapter(this, videos, 1);
        // A tap at position p sends video p's URL and thumbnail, so grid order must match list
        // order.
        adapter.setOnItemClickListener((view, position) -> {
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("VIDEO_URL", videos.get(position).getVideo());
            intent.putExtra("VIDEO_THUMBNAIL", videos.get(position).getVideoPic());
            startActivity(intent);
        });
        grid.setAdapter(adapter);
    }
}
