/*
 * Reads a video message's JSON content with Gson into url, thumbnail and duration, matched by
 * field name. Malformed JSON gives null rather than an exception.
 */
package com.midalio.android.fate_it.chat.message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/** The content of a video message, JSON {"url":…,"thumbnail":…,"duration":seconds}. */
public class VideoMessage {
    private String url;
    private String thumbnail;
    /**
     * Whole seconds; stays 0 when the JSON has no duration.
     */
    private int duration;

    /** Reads a video message's content; null when it is not such JSON. */
    public static VideoMessage parse(String content) {
        try {
            return new Gson().fromJson(content, VideoMessage.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getDuration() {
        return duration;
    }
}
