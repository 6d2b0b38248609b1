/*
 * Read-only profile of another user; photoList holds UserPhoto entries, each with its own unlock
 * flag.
 */
package com.midalio.android.fate_it.bean;

import java.util.List;

/** Another user's profile as seen by the current user: name, photos, and whether I follow them. */
public class OtherDetail {
    private String nickname;
    /**
     * An int flag with the server's underscore name; 0 when the answer leaves it out.
     */
    private int is_follow;
    private List<UserPhoto> photoList;

    public String getNickname() {
        return nickname;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public List<UserPhoto> getPhotoList() {
        return photoList;
    }
}
