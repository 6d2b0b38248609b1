package com.chatservice.android.push;

/** Stand-in for the chat/push service's call kinds, the keys of the call fees. */
public enum CallType {
    VOICE_CALL, VIDEO_CALL
}
