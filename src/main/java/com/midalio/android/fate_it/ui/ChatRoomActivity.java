/*
 * Reads the RoomInfo extra, shows the partner and registers with ChatManager, so text messages to
 * or from the partner's uid are added to an in-memory list. Sending clears the input at once and
 * relies on ChatManager sending the message back through onNewMessage. onDestroy undoes both the
 * registration and the current-chat marker set in onViewCreate.
 */
package com.midalio.android.fate_it.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midalio.android.fate_it.bean.ChatMessage;
import com.midalio.android.fate_it.bean.ChatMessageResponse;
import com.midalio.android.fate_it.bean.RoomInfo;
import com.midalio.android.fate_it.manager.ChatManager;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;

/**
 * The theme room the server matched ("roomInfo"): the partner's photo and name, and a text chat
 * with the partner through ChatManager.
 */
public class ChatRoomActivity extends BaseActivity implements ChatManager.ChatManagerListener {
    private RoomInfo room;
    private long partnerUid;
    private ArrayAdapter<String> lines;

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.act_chat_room;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        // The extra is required; without roomInfo the next line fails.
        room = (RoomInfo) getIntent().getSerializableExtra("roomInfo");
        // The uid arrives as a string and must be numeric for ChatManager's long uids; a
        // non-number throws NumberFormatException.
        partnerUid = Long.parseLong(room.getOtheruid());
        ((TextView) findViewById(R.id.chat_room_partner)).setText(room.getNickname());
        // With no avatar URL the layout's default image stays.
        if (!TextUtils.isEmpty(room.getAvatar())) {
            Picasso.get().load(room.getAvatar()).into((ImageView) findViewById(R.id.chat_room_avatar));
        }
        // No earlier messages are loaded; the list starts empty and grows only through
        // onNewMessage.
        lines = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.chat_room_messages)).setAdapter(lines);
        EditText input = findViewById(R.id.chat_room_input);
        findViewById(R.id.chat_room_send).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) {
                return;
            }
            // Cleared before the send result is known, so a failed message is not kept in the box;
            // the toast is the only sign of failure.
            input.setText("");
            // The sent message comes back through onNewMessage.
            ChatManager.getInstance().sendMessage(partnerUid, text, new ChatManager.SendListener() {
                @Override
                public void onSendSuccess(ChatMessageResponse response) {
                }

                @Override
                public void onSendError(ChatMessage message, int errorCode, String errorMessage) {
                    ToastUtil.show(errorMessage);
                }
            });
        });
        // The room's messages raise no unread count while it is open.
        ChatManager.getInstance().setCurrentChatUid(partnerUid);
        // Registered last, once the fields and views that onNewMessage uses are ready.
        ChatManager.getInstance().addListener(this);
    }

    @Override
    public void onNewMessage(ChatMessage message) {
        // Messages from other chats and non-text types are ignored; e.g. an image from the partner
        // adds no line.
        if (message.getUid() == partnerUid && message.getMsgType() == ChatManager.TYPE_TEXT) {
            // isSend marks the user's own messages, which get the chat_room_me label instead of
            // the partner's nickname.
            String from = message.isSend() ? getString(R.string.chat_room_me) : room.getNickname();
            lines.add(from + "：" + message.getContent());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered so ChatManager stops calling into a destroyed activity.
        ChatManager.getInstance().removeListener(this);
        // 0 clears the current-chat marker set in onViewCreate.
        ChatManager.getInstance().setCurrentChatUid(0);
        super.onDestroy();
    }
}
