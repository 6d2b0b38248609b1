/*
 * Registers as a ChatManager listener for one uid, fills the list from ChatManager's stored
 * messages, then appends matching new ones; only text messages become lines. Sending keeps the
 * typed text until the send succeeds. Opening marks the uid as the current chat and clears its
 * unread count. onDestroy unregisters and resets the current chat to 0.
 */
package com.midalio.android.fate_it.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midalio.android.fate_it.bean.ChatMessage;
import com.midalio.android.fate_it.bean.ChatMessageResponse;
import com.midalio.android.fate_it.manager.ChatManager;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.ralrarix.xl.R;

import java.util.ArrayList;

/**
 * Text chat with the official account (extras "uid" as a long, "nickname") through ChatManager:
 * the conversation so far, new messages as they come, and a text box to send.
 */
public class CustomerChatActivity extends BaseActivity implements ChatManager.ChatManagerListener {
    private long uid;
    private String nickname;
    /**
     * Backing list shared with the adapter; show appends here and then notifies the adapter.
     */
    private final ArrayList<String> lines = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText inputView;

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.act_customer_chat;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        // A missing extra gives uid 0, which is also the value onDestroy uses for no current chat.
        uid = getIntent().getLongExtra("uid", 0);
        nickname = getIntent().getStringExtra("nickname");
        ((TextView) findViewById(R.id.customer_title)).setText(nickname);
        inputView = findViewById(R.id.customer_input);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines);
        ((ListView) findViewById(R.id.customer_messages)).setAdapter(adapter);
        findViewById(R.id.customer_send).setOnClickListener(v -> send());
        ChatManager manager = ChatManager.getInstance();
        manager.setCurrentChatUid(uid);
        // clearUnread takes the uid as a string, unlike the long-based calls around it.
        manager.clearUnread(String.valueOf(uid));
        manager.addListener(this);
        // getMessages is not filtered by uid here, unlike onNewMessage, which checks it.
        for (ChatMessage message : manager.getMessages()) {
            show(message);
        }
    }

    private void show(ChatMessage message) {
        // Non-text messages are skipped; each text one adds a line labelled customer_me when the
        // user sent it, otherwise the nickname.
        if (message.getMsgType() == ChatManager.TYPE_TEXT) {
            lines.add((message.isSend() ? getString(R.string.customer_me) : nickname) + "：" + message.getContent());
            adapter.notifyDataSetChanged();
        }
    }

    private void send() {
        String text = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ChatManager.getInstance().sendMessage(uid, text, new ChatManager.SendListener() {
            @Override
            public void onSendSuccess(ChatMessageResponse response) {
                // The input is cleared only on success, so a failed text stays in the box for
                // another try.
                inputView.setText("");
            }

            @Override
            public void onSendError(ChatMessage message, int errorCode, String errorMessage) {
                ToastUtil.show(errorMessage);
            }
        });
    }

    @Override
    public void onNewMessage(ChatMessage message) {
        // Only this conversation's uid is shown; messages from other chats are ignored.
        if (message.getUid() == uid) {
            show(message);
        }
    }

    @Override
    protected void onDestroy() {
        ChatManager.getInstance().removeListener(this);
        // 0 clears the current-chat marker set in onViewCreate.
        ChatManager.getInstance().setCurrentChatUid(0);
        super.onDestroy();
    }
}
