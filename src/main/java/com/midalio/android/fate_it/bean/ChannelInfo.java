/*
 * Mirrors the nested answer, so callers read getData() first; it stays null when the answer has no
 * data object.
 */
package com.midalio.android.fate_it.bean;

/** The answer to a call-channel query: {"data":{"channel_exist":…,"total":…}}. */
public class ChannelInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    /** Whether the channel exists and how many users are in it. */
    public static class Data {
        /**
         * Named with an underscore to match the answer's key; false when the key is absent.
         */
        private boolean channel_exist;
        private int total;

        public boolean isChannel_exist() {
            return channel_exist;
        }

        public int getTotal() {
            return total;
        }
    }
}
