/*
 * Turns a stored message body into display text, falling back to the raw body whenever it is not a
 * JSON object with a text field.
 */
package com.midalio.android.fate_it.text;

import org.json.JSONException;
import org.json.JSONObject;

/** The preview text of a text message: the "text" of a JSON body, else the body itself. */
public class MessageTextFormatter {

    public static CharSequence format(String content) {
        // null becomes an empty string rather than failing.
        if (content == null) {
            return "";
        }
        // Only bodies starting with "{" are parsed; {"text":"hi"} gives hi, while {"x":1} or
        // broken JSON return the body unchanged.
        if (content.startsWith("{")) {
            try {
                return new JSONObject(content).optString("text", content);
            } catch (JSONException e) {
                return content;
            }
        }
        return content;
    }
}
