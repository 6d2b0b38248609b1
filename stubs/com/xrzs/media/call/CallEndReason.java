package com.xrzs.media.call;

/** Stand-in for the maker's call library: why a call ended, with the code a call record carries. */
public enum CallEndReason {
    HANGUP(1);

    private final int value;

    CallEndReason(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
