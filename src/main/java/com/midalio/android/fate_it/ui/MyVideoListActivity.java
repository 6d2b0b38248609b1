/*
 * videos always starts with a placeholder entry for the capture cell, so server videos sit at
 * index 1 onward and load replaces only that tail. Recording runs as a chain: capture opens the
 * capture screen, and onActivityResult uploads the video file, then the thumbnail if one came
 * back. save then registers the URLs with the server, and load fetches the list again. Each step
 * starts only after the previous one succeeds; a failure shows a toast and ends the chain.
 */
package com.midalio.android.fate_it.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.adapter.VideoAdapter;
import com.midalio.android.fate_it.bean.VideoBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ListCallback;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.net.callback.UploadCallback;
import com.midalio.android.fate_it.net.callback.UploadProgress;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.utils.PathUtils;
import com.ralrarix.xl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The user's own videos from the server in VideoAdapter. Its fixed first cell records a new video
 * with the capture screen, which is uploaded and added; a tap on a video plays it.
 */
public class MyVideoListActivity extends BaseActivity {

    /**
     * onActivityResult compares against this code to pick out results from capture.
     */
    private static final int REQUEST_CAPTURE = 5;

    /** The videos after a leading entry for VideoAdapter's fixed first cell. */
    private final List<VideoBean> videos = new ArrayList<>();
    private VideoAdapter adapter;

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.mine_videos;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        RecyclerView grid = findViewById(R.id.videos_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        // Added before the adapter is created and before any load, so index 0 is the placeholder
        // from the first bind onward.
        videos.add(new VideoBean());
        adapter = new VideoAdapter(this, videos);
        adapter.setOnItemClickListener((view, pos) -> {
            if (pos == 0) {
                // capture runs only once all three permissions are granted; 104 is the request
                // code handed to the permission helper.
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 104, this::capture);
                return;
            }
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("VIDEO_URL", videos.get(pos).getVideo());
            intent.putExtra("VIDEO_THUMBNAIL", videos.get(pos).getVideoPic());
            startActivity(intent);
        });
        grid.setAdapter(adapter);
        load();
    }

    private void load() {
        ApiClient.getVideoList(params(), new ListCallback<VideoBean>() {
            @Override
            public void onResponse(List<VideoBean> list) {
                // Removes everything after the placeholder, so reloading after an upload does not
                // duplicate videos. With 5 entries, indexes 1 to 4 go and index 0 stays.
                videos.subList(1, videos.size()).clear();
                videos.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    private void capture() {
        Intent intent = new Intent("pjc.action.VIDEO_CAPTURE");
        intent.putExtra("MIN_DURATION", 1);
        intent.putExtra("DURATION_LIMIT", 10);
        intent.putExtra("VIDEO_OUTPUT_DIR", PathUtils.getVideoDir());
        intent.putExtra("VIDEO_THUMBNAIL_OUTPUT_DIR", PathUtils.getThumbnailDir());
        // Limits the custom action to components of this app's own package.
        intent.setPackage(getPackageName());
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK) {
            return;
        }
        final String thumbnail = data.getStringExtra("VIDEO_THUMBNAIL_PATH");
        // The duration extra is divided by 1000 with integer division, so 9500 becomes 9 seconds;
        // a missing extra gives 0.
        final long seconds = data.getLongExtra("VIDEO_DURATION", 0) / 1000;
        // The video file is uploaded first. Its URL is captured by the lambda and carried to save,
        // with the thumbnail's URL if that second upload also succeeds.
        upload(data.getData().toString(), "video", videoUrl -> {
            if (thumbnail == null) {
                // With no thumbnail path, the video is saved with an empty thumbnail address.
                save(videoUrl, "", seconds);
            } else {
                upload(thumbnail, "image", picUrl -> save(videoUrl, picUrl, seconds));
            }
        });
    }

    /** Records the uploaded video as the user's, then reloads the list. */
    private void save(String url, String thumbnail, long seconds) {
        HashMap<String, String> params = params();
        params.put("url", url);
        params.put("thumbnail", thumbnail);
        params.put("duration", String.valueOf(seconds));
        ApiClient.uploadVideo(params, new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                ToastUtil.show(getString(R.string.mine_video_uploaded));
                load();
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    /**
     * Continuation that receives the URL of a finished upload and starts the next step.
     */
    private interface Uploaded {
        void onUrl(String url);
    }

    private void upload(String path, String type, final Uploaded next) {
        ApiClient.uploadFile(path, type, new UploadCallback() {
            @Override
            public void onProgress(UploadProgress progress, double overall) {
            }

            @Override
            public void onSuccess(UploadProgress progress) {
                next.onUrl(progress.getUrl());
            }

            @Override
            public void onError(UploadProgress progress, int errorCode, String errorMessage) {
                // On error next is never called, so no later step of the chain runs.
                ToastUtil.show(errorMessage);
            }
        });
    }

    /**
     * Builds a fresh map on each call, so save can add its keys without touching any other
     * request's parameters.
     */
    private HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getInstance().getCurrentUser().getUid());
        return params;
    }
}
