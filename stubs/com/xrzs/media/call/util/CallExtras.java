package com.xrzs.media.call.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the maker's call library: the extra a call record carries. */
public class CallExtras {
    /** The call's length as the extra JSON, e.g. {"duration":65}. */
    public static String fromDuration(int seconds) {
        try {
            return new JSONObject().put("duration", seconds).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
