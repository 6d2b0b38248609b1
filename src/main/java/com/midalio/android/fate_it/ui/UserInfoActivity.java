/*
 * Builds the profile screen from the intent's uid and nickname, then starts three independent
 * requests: the detail (name, follow state, photos), the video list and the received gifts. Each
 * answer fills its own part of the screen, so they can arrive in any order. The following field is
 * the single follow state shared by the button's label and its click handler, and showFollow is
 * the only place that sets it. The detail answer also replaces nickname, which the video list
 * screen later shows.
 */
package com.midalio.android.fate_it.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midalio.android.fate_it.adapter.UserGiftAdapter;
import com.midalio.android.fate_it.bean.OtherDetail;
import com.midalio.android.fate_it.bean.UserGift;
import com.midalio.android.fate_it.bean.UserPhoto;
import com.midalio.android.fate_it.bean.VideoBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ListCallback;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.utils.DensityUtils;
import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Another user's profile (extras "uid", "nickname"): name, photos, videos and received gifts, a
 * follow switch and a button that opens the chat with them.
 */
public class UserInfoActivity extends BaseActivity {
    /**
     * Kept as text for the request maps; parsed to a long only when opening the chat.
     */
    private String uid;
    private String nickname;
    /**
     * False until the detail answer says otherwise, so a tap before then sends a follow request.
     */
    private boolean following;
    private TextView nameView;
    private TextView followView;
    private LinearLayout photosView;
    private TextView videosView;
    /**
     * Shared with giftAdapter, which draws from it; loadGifts refills it in place.
     */
    private final List<UserGift> gifts = new ArrayList<>();
    private UserGiftAdapter giftAdapter;

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.act_user_info;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        uid = getIntent().getStringExtra("uid");
        nickname = getIntent().getStringExtra("nickname");
        nameView = findViewById(R.id.user_info_name);
        // Shows the passed nickname at once; loadDetail may replace it with the server's.
        nameView.setText(nickname);
        followView = findViewById(R.id.user_info_follow);
        followView.setOnClickListener(v -> setFollow(!following));
        photosView = findViewById(R.id.user_info_photos);
        videosView = findViewById(R.id.user_info_videos);
        RecyclerView giftsView = findViewById(R.id.user_info_gifts);
        giftsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        giftAdapter = new UserGiftAdapter(this, gifts);
        giftsView.setAdapter(giftAdapter);
        findViewById(R.id.user_info_chat).setOnClickListener(v -> {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("uid", Long.parseLong(uid));
            startActivity(intent);
        });
        // The three loads do not depend on each other, so their order here does not matter.
        loadDetail();
        loadVideos();
        loadGifts();
    }

    /**
     * Both ids, ours as uid and the viewed user's as otheruid, for the detail and follow requests.
     */
    private HashMap<String, String> myParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUser().getUid());
        params.put("otheruid", uid);
        return params;
    }

    private void loadDetail() {
        ApiClient.getOtherDetail(myParams(), new ResponseCallback<OtherDetail>() {
            @Override
            public void onResponse(OtherDetail detail) {
                // A null detail or a finishing activity leaves the screen as it was.
                if (isFinishing() || detail == null) {
                    return;
                }
                nickname = detail.getNickname();
                nameView.setText(nickname);
                // Only an is_follow value of 1 counts as following; any other value shows the
                // follow label.
                showFollow(detail.getIs_follow() == 1);
                showPhotos(detail.getPhotoList());
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    private void showFollow(boolean following) {
        this.following = following;
        followView.setText(following ? R.string.user_info_unfollow : R.string.user_info_follow);
    }

    /** One thumbnail per photo; a tap opens the photo viewer at it. */
    private void showPhotos(final List<UserPhoto> photos) {
        // Cleared first so a repeated call does not stack thumbnails; a null list leaves the row
        // empty.
        photosView.removeAllViews();
        if (photos == null) {
            return;
        }
        // Thumbnails are 80 dp squares with 6 dp between them, converted to pixels for this
        // screen.
        int size = DensityUtils.dp2px(this, 80);
        for (int i = 0; i < photos.size(); i++) {
            ImageView image = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = DensityUtils.dp2px(this, 6);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.get().load(photos.get(i).getPhoto()).error(R.drawable.t_).into(image);
            // Copied into a final local so each click handler keeps its own index; for example,
            // the third thumbnail opens the viewer at 2.
            final int position = i;
            image.setOnClickListener(v -> {
                Intent intent = new Intent(this, PhotoViewListAct.class);
                // The whole list goes to the viewer, which starts at position.
                intent.putExtra("pics", (Serializable) photos);
                intent.putExtra("position", position);
                intent.putExtra("isOther", true);
                startActivity(intent);
            });
            photosView.addView(image, lp);
        }
    }

    private void setFollow(final boolean follow) {
        HashMap<String, String> params = myParams();
        // The desired state is sent as the text "true" or "false".
        params.put("type", follow ? "true" : "false");
        ApiClient.setFollow(params, new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                // The label changes only after the server agrees; a failure leaves both the label
                // and the field as they were.
                showFollow(follow);
                ToastUtil.show(getString(follow ? R.string.user_info_followed : R.string.user_info_unfollowed));
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    /** The videos button shows the count and opens the video list; hidden when there are none. */
    private void loadVideos() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        ApiClient.getVideoList(params, new ListCallback<VideoBean>() {
            @Override
            public void onResponse(final List<VideoBean> videos) {
                // With no videos, the button's visibility is left untouched.
                if (isFinishing() || videos.isEmpty()) {
                    return;
                }
                videosView.setVisibility(View.VISIBLE);
                videosView.setText(getString(R.string.user_info_videos, videos.size()));
                videosView.setOnClickListener(v -> {
                    Intent intent = new Intent(mContext, VideoListActivity.class);
                    // Read at tap time, so it is the server's nickname if the detail answer came
                    // first.
                    intent.putExtra("name", nickname);
                    intent.putExtra("videoList", (Serializable) videos);
                    startActivity(intent);
                });
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
    }

    /** The gifts this user has received. */
    private void loadGifts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("type", "2");
        ApiClient.getUserGifts(params, new ListCallback<UserGift>() {
            @Override
            public void onResponse(List<UserGift> list) {
                // Replaced wholesale on each answer; on failure the list stays as it was.
                gifts.clear();
                gifts.addAll(list);
                giftAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
    }
}
