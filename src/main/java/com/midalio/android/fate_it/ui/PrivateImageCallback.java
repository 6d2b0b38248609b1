/*
 * ChatActivity supplies itself and the image message when it starts the paid request. Both answers
 * first check that the activity is not finishing, because the reply can arrive after the screen
 * has been closed.
 */
package com.midalio.android.fate_it.ui;

import com.midalio.android.fate_it.bean.ChatMessage;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.custom.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to a paid view of a private chat image. Once the server has charged the view, the balance
 * is reloaded from the server and the image opens; a refusal shows the server's message.
 */
class PrivateImageCallback extends ResponseCallback<String> {
    final ChatActivity activity;
    final ChatMessage message;

    PrivateImageCallback(ChatActivity activity, ChatMessage message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onResponse(String data) {
        if (activity.isFinishing()) {
            return;
        }
        // The balance reload starts before the image opens, whether or not the address can be
        // read.
        activity.refreshAccount();
        // The content of an image message is JSON holding the image's address under "url".
        try {
            activity.openPhotoView(new JSONObject(message.getContent()).getString("url"));
        } catch (JSONException e) {
            // Content that is not JSON, or that has no "url", shows this toast instead of opening
            // the image, after the server has already charged the view.
            ToastUtil.show("图片打开失败");
        }
    }

    @Override
    public void onFailure(String errorCode, String errorMessage) {
        if (activity.isFinishing()) {
            return;
        }
        ToastUtil.show(errorMessage);
    }
}
