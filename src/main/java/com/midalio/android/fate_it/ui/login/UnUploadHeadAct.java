/*
 * Opens the system gallery with ACTION_PICK; when an image comes back, it decodes the image into a
 * Bitmap, shows it, and uploads it Base64-encoded to ApiClient.uploadAvatar while a loading dialog
 * is shown. The returned avatar value is written into the current user, which is then persisted,
 * and the screen closes. A failed read or upload leaves the screen open with a toast.
 */
package com.midalio.android.fate_it.ui.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.midalio.android.fate_it.bean.Avatar;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.utils.Base64Util;
import com.midalio.android.fate_it.utils.LoadingHelper;
import com.ralrarix.xl.R;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Opened when the avatar failed its audit: the user picks a new picture from the gallery and it is
 * uploaded as the avatar.
 */
public class UnUploadHeadAct extends BaseActivity {
    /**
     * Request code that matches the gallery result to this screen's pick.
     */
    private static final int REQUEST_PICK = 1;
    private ImageView avatarView;

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.act_un_upload_head;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        avatarView = findViewById(R.id.head_avatar);
        findViewById(R.id.head_pick).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker gives a result other than RESULT_OK or no data, and then nothing
        // happens.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            upload(data.getData());
        }
    }

    private void upload(Uri uri) {
        Bitmap bitmap;
        // try-with-resources closes the stream whether decoding succeeds or not.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            bitmap = null;
        }
        // decodeStream returns null for data it cannot decode as an image.
        if (bitmap == null) {
            ToastUtil.show(getString(R.string.head_unreadable));
            return;
        }
        // The picked image is shown before the upload, so it stays in view even if the upload
        // fails.
        avatarView.setImageBitmap(bitmap);
        // Needs a logged-in user; this same object receives the new avatar in the callback and is
        // then persisted.
        final UserBean user = SessionManager.UserManager.getInstance().getUser();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", user.getUid());
        params.put("fileType", "1");
        params.put("content", Base64Util.encode(bitmap));
        params.put("type", "1");
        LoadingHelper.getInstance().show(this, getString(R.string.head_uploading));
        ApiClient.uploadAvatar(params, new ResponseCallback<Avatar>() {
            @Override
            public void onResponse(Avatar avatar) {
                LoadingHelper.getInstance().dismiss();
                user.setAvatar(avatar.getAvatar());
                SessionManager.UserManager.getInstance().saveUser(user, true);
                ToastUtil.show(getString(R.string.head_done));
                finish();
            }

            @Override
            public void onFailure(String code, String msg) {
                LoadingHelper.getInstance().dismiss();
                ToastUtil.show(msg);
            }
        });
    }
}
