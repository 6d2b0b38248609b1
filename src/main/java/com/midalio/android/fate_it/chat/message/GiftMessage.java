/*
 * Turns a gift message's JSON content into an object through Gson, which fills the gift field by
 * reflection. A malformed string gives null instead of an exception.
 */
package com.midalio.android.fate_it.chat.message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.midalio.android.fate_it.bean.Gift;

/** The content of a gift message (type 7), JSON {"gift":{"img":…,"name":…}}. */
public class GiftMessage {
    private Gift gift;

    /** Reads a gift message's content; null when it is not such JSON. */
    public static GiftMessage parse(String content) {
        try {
            return new Gson().fromJson(content, GiftMessage.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public Gift getGift() {
        return gift;
    }
}
