package com.chatservice.android.push;

/** Stand-in for the chat/push service's paid message and call kinds, the keys of the fee table. */
public enum FeeType {
    MSG_IMG, MSG_VIDEO, MSG_VOICE, VIDEO_CALL, VOICE_CALL
}
