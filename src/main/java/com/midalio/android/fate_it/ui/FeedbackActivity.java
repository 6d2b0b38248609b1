/*
 * Collects the trimmed text and the current user's uid when send is pressed and posts them as
 * feedback. The screen closes only after the server accepts the feedback. On failure it stays open
 * with the text intact, so the user can press send again.
 */
package com.midalio.android.fate_it.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.ralrarix.xl.R;

import java.util.HashMap;

/** Feedback: sends the text to the server; an empty text is refused with a toast. */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.mine_feedback;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        final EditText text = findViewById(R.id.feedback_text);
        findViewById(R.id.feedback_send).setOnClickListener(v -> {
            // Trimming first makes text of only spaces or line breaks count as empty: "   "
            // becomes "" and is refused before any request is made.
            String content = text.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.show(getString(R.string.mine_feedback_empty));
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", App.getInstance().getCurrentUser().getUid());
            params.put("content", content);
            ApiClient.sendFeedback(params, new ResponseCallback<String>() {
                @Override
                public void onResponse(String response) {
                    ToastUtil.show(getString(R.string.mine_feedback_sent));
                    // Reached only on success, after the confirmation toast.
                    finish();
                }

                @Override
                public void onFailure(String code, String msg) {
                    ToastUtil.show(msg);
                }
            });
        });
    }
}
