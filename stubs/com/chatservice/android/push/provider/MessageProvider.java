package com.chatservice.android.push.provider;

import android.content.Context;

import com.google.gson.Gson;
import com.midalio.android.fate_it.bean.ChatMessage;

/**
 * Stand-in for the chat/push service's message store: it keeps the last state of each received
 * message the user has acted on (an invite taken or refused), one record per sender and send
 * time, in the service's own preferences.
 */
public class MessageProvider {
    private static final String STORE = "push_messages";

    /** The user has taken the message (an invite accepted): it is recorded as handled. */
    public static void handleMessage(Context context, ChatMessage message) {
        save(context, message);
    }

    static void save(Context context, ChatMessage message) {
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit()
                .putString(message.getUid() + "_" + message.getSendTime(), new Gson().toJson(message))
                .apply();
    }
}
