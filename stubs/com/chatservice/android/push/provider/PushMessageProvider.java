package com.chatservice.android.push.provider;

import android.content.Context;

import com.midalio.android.fate_it.bean.ChatMessage;

/** Stand-in for the chat/push service's push-message store: it records a message's new state. */
public class PushMessageProvider {
    /** Records the message as it now is (an invite refused carries content "1"). */
    public static void updateMessage(Context context, ChatMessage message) {
        MessageProvider.save(context, message);
    }
}
