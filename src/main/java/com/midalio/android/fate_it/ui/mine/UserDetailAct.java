/*
 * Loads the profile once in onViewCreate and fills the three views from its JSON; from then on the
 * views hold the screen's editable state. Results of the two launched screens come back through
 * onActivityResult, told apart by REQUEST_SIGN and REQUEST_AVATAR: the signature text is copied
 * into signView, and a picked image is decoded to a Bitmap and sent by uploadAvatar as Base64.
 * Every request carries the current uid through params().
 */
package com.midalio.android.fate_it.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.bean.Avatar;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.utils.Base64Util;
import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The user's own profile from the server: the avatar (a tap picks a new one from the gallery and
 * uploads it), the nickname, the signature (edited in UserEditSignAct) and the link to the photo
 * wall. Save sends the nickname and signature to the server.
 */
public class UserDetailAct extends BaseActivity {

    /**
     * Request codes told apart in onActivityResult; they only need to differ from each other.
     */
    private static final int REQUEST_SIGN = 1;
    private static final int REQUEST_AVATAR = 2;

    private ImageView avatarView;
    private EditText nicknameView;
    private TextView signView;

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.mine_detail;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        avatarView = findViewById(R.id.detail_avatar);
        nicknameView = findViewById(R.id.detail_nickname);
        signView = findViewById(R.id.detail_sign);
        avatarView.setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_AVATAR));
        signView.setOnClickListener(v -> startActivityForResult(new Intent(this, UserEditSignAct.class), REQUEST_SIGN));
        findViewById(R.id.detail_photos).setOnClickListener(v -> startActivity(new Intent(this, UserPhotoAct.class)));
        findViewById(R.id.detail_save).setOnClickListener(v -> save());
        // The profile arrives as a raw JSON string and is parsed here rather than into a bean.
        ApiClient.getProfile(params(), new ResponseCallback<String>() {
            @Override
            public void onResponse(String profile) {
                try {
                    JSONObject json = new JSONObject(profile);
                    // optString returns an empty string for a missing key instead of throwing, and
                    // showAvatar then skips an empty avatar.
                    nicknameView.setText(json.optString("nickname"));
                    signView.setText(json.optString("userDesc"));
                    showAvatar(json.optString("avatar"));
                } catch (JSONException e) {
                    // Only a malformed body lands here; the views keep what the layout gave them.
                    ToastUtil.show("服务器返回数据错误");
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    private void showAvatar(String url) {
        if (!TextUtils.isEmpty(url)) {
            // RGB_565 uses half the memory per pixel of ARGB_8888 but drops alpha; R.drawable.t_
            // is shown when the load fails.
            Picasso.get().load(url).config(Bitmap.Config.RGB_565).error(R.drawable.t_).into(avatarView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UserEditSignAct answers 101 with the text in "content" only when some was entered.
        if (requestCode == REQUEST_SIGN && resultCode == 101) {
            signView.setText(data.getStringExtra("content"));
        } else if (requestCode == REQUEST_AVATAR && resultCode == RESULT_OK && data != null) {
            Bitmap bitmap;
            // try-with-resources closes the stream; SecurityException covers a Uri this app is not
            // allowed to read.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException | SecurityException e) {
                bitmap = null;
            }
            // decodeStream returns null for content that isn't a decodable image, so read and
            // decode failures end in the same toast.
            if (bitmap == null) {
                ToastUtil.show(getString(R.string.mine_detail_avatar_failed));
                return;
            }
            uploadAvatar(bitmap);
        }
    }

    private void uploadAvatar(Bitmap bitmap) {
        HashMap<String, String> params = params();
        params.put("type", "1");
        // The full decoded bitmap is compressed as is, JPEG at quality 90, and sent as one Base64
        // form field.
        params.put("content", Base64Util.encode(bitmap));
        ApiClient.uploadAvatar(params, new ResponseCallback<Avatar>() {
            @Override
            public void onResponse(Avatar avatar) {
                // The cached current user is updated as well, so anything reading it afterwards
                // sees the new avatar URL.
                App.getInstance().getCurrentUser().setAvatar(avatar.getAvatar());
                showAvatar(avatar.getAvatar());
                ToastUtil.show(getString(R.string.mine_detail_avatar_ok));
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(getString(R.string.mine_detail_avatar_failed));
            }
        });
    }

    private void save() {
        HashMap<String, String> params = params();
        // The nickname is trimmed; the signature is sent exactly as shown.
        params.put("nickname", nicknameView.getText().toString().trim());
        params.put("userDesc", signView.getText().toString());
        ApiClient.updateProfile(params, new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                ToastUtil.show(getString(R.string.mine_saved));
                // The screen closes only after the server confirms; on failure it stays open with
                // the edits intact.
                finish();
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    /**
     * A fresh map on each call, so callers add their own keys without touching one another's
     * requests.
     */
    private HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getInstance().getCurrentUser().getUid());
        return params;
    }
}
