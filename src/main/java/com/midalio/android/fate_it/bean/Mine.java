/*
 * Read-only snapshot of the mine page; values mix text and numbers as the server sends them, so
 * callers convert them before comparing.
 */
package com.midalio.android.fate_it.bean;

/** The "mine" page of the logged-in user: profile, balances, VIP level and anchor statistics. */
public class Mine {
    private String uid;
    private String nickname;
    private String avatar;
    /**
     * avatarPending and isBusy are int flags, not booleans.
     */
    private int avatarPending;
    private int isBusy;
    private String livetime;
    /**
     * liverate is a double, while livetime is text.
     */
    private double liverate;
    /**
     * tagList and tagIds are each a single string, not a list, so callers must split them.
     */
    private String tagList;
    private String tagIds;
    private String level;
    /**
     * The Y-coin balance is an int, while mymoney is text, so the two cannot be combined without
     * parsing.
     */
    private int myYcoin;
    private String mymoney;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getAvatarPending() {
        return avatarPending;
    }

    public int getIsBusy() {
        return isBusy;
    }

    public String getLivetime() {
        return livetime;
    }

    public double getLiverate() {
        return liverate;
    }

    public String getTagList() {
        return tagList;
    }

    public String getTagIds() {
        return tagIds;
    }

    public String getLevel() {
        return level;
    }

    public int getMyYcoin() {
        return myYcoin;
    }

    public String getMymoney() {
        return mymoney;
    }
}
