/*
 * Answer to login and user-info calls: mostly read-only, but genderId and avatar have setters, so
 * both can change after the object is filled. The two nested configs hold the tokens for the two
 * chat services.
 */
package com.midalio.android.fate_it.bean;

/**
 * The logged-in user as the server answers login and user-info calls: id, gender ("0" not chosen
 * yet, "1", "2"), avatar, VIP level, status, free-video flag, and the chat service tokens.
 */
public class UserBean {
    private String uid;
    /**
     * Text, not an int, so compare it with "0", "1" or "2" as strings.
     */
    private String genderId;
    private String avatar;
    private int vipLevel;
    private int status;
    /**
     * freeVideo is an int flag; it and vipLevel are 0 when the answer omits them.
     */
    private int freeVideo;
    /**
     * getImconfig and getRongConfig return null when the answer lacks that object, so check for
     * null before reading the token.
     */
    private ImConfig imconfig;
    private RongConfig rongConfig;

    public String getUid() {
        return uid;
    }

    public String getGenderId() {
        return genderId;
    }

    public void setGenderId(String genderId) {
        this.genderId = genderId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public int getStatus() {
        return status;
    }

    public int getFreeVideo() {
        return freeVideo;
    }

    public ImConfig getImconfig() {
        return imconfig;
    }

    public RongConfig getRongConfig() {
        return rongConfig;
    }

    /** The IM service login. */
    public static class ImConfig {
        private String imtoken;

        public String getImtoken() {
            return imtoken;
        }
    }

    /** The RongCloud login. */
    public static class RongConfig {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
