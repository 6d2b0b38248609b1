/*
 * Holds a server answer about the user's account; the nested Rules turns its two fee maps into
 * Y-coin amounts for the enum values callers pass.
 */
package com.midalio.android.fate_it.bean;

import com.chatservice.android.push.CallType;
import com.chatservice.android.push.FeeType;

import java.util.Map;

/**
 * A user's account as the server answers it for a peer: the Y-coin balance, the fee table that
 * applies between the two users and the address uploads go to.
 */
public class Acount {
    private String ycoin;
    private Rules feeRulers;
    private String uploader;

    public String getYcoin() {
        return ycoin;
    }

    public Rules getFeeRulers() {
        return feeRulers;
    }

    public String getUploader() {
        return uploader;
    }

    /**
     * Fees in Y coins keyed by the name of the fee kind ("MSG_IMG", "VIDEO_CALL" …): {@code sub}
     * holds what sending or calling costs, {@code views} what viewing a received item costs. A kind
     * the server leaves out costs nothing.
     */
    public static class Rules {
        private Map<String, Integer> sub;
        private Map<String, Integer> views;

        public int subYNumber(FeeType type) {
            // Looks up by the enum constant's name, so a server key must match that name exactly,
            // case included.
            return fee(sub, type.name());
        }

        public int subYNumber(CallType type) {
            return fee(sub, type.name());
        }

        public int viewsYNumber(FeeType type) {
            return fee(views, type.name());
        }

        /**
         * A missing map and a missing key are treated alike, both giving 0: with sub {"MSG_IMG":
         * 2}, MSG_IMG gives 2 and VIDEO_CALL gives 0, and a null sub gives 0 for every kind.
         */
        private static int fee(Map<String, Integer> fees, String kind) {
            Integer fee = fees == null ? null : fees.get(kind);
            return fee == null ? 0 : fee;
        }
    }
}
