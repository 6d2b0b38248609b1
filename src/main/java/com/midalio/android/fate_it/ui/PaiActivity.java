/*
 * Reuses RobOrderActivity's screen setup with its own layout and turns robbing off before that
 * setup runs. Two buttons publish an order of type 1 or 2 with the current user's uid. publish
 * only reports the outcome in a toast and changes nothing on this screen.
 */
package com.midalio.android.fate_it.ui;

import android.os.Bundle;

import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.ralrarix.xl.R;

import java.util.HashMap;

/**
 * Publishing a dispatch order ("派单") for a voice or a video call. The server pushes it to the
 * users who may rob it and to the publisher, whose pending orders are listed here without a rob
 * button.
 */
public class PaiActivity extends RobOrderActivity {

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.act_pai;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        // Set before super.onViewCreate, so the inherited setup that runs next already sees false.
        robbing = false;
        super.onViewCreate(savedInstanceState);
        // The voice button sends type 1 and the video button sends type 2.
        findViewById(R.id.pai_voice).setOnClickListener(v -> publish(1));
        findViewById(R.id.pai_video).setOnClickListener(v -> publish(2));
    }

    private void publish(int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUser().getUid());
        params.put("type", String.valueOf(type));
        ApiClient.publishOrder(params, new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                ToastUtil.show(getString(R.string.pai_done));
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }
}
