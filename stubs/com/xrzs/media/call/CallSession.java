package com.xrzs.media.call;

/** Stand-in for the maker's call library: the id of the call in progress. */
public class CallSession {
    public static String sessionId;
}
