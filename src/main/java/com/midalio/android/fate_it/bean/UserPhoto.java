/*
 * Serializable so photos can be passed between screens; photo and isAuth have setters, so after an
 * unlock both can be updated on the same object.
 */
package com.midalio.android.fate_it.bean;

import java.io.Serializable;

/**
 * A photo on a user's wall: its id and owner, the thumbnail ({@code photo}), the full picture
 * ({@code fileName}) and whether the viewer has unlocked it (isAuth 1).
 */
public class UserPhoto implements Serializable {
    private String id;
    private String uid;
    private String photo;
    private String fileName;
    /**
     * 1 means unlocked; it is 0 when absent, so a photo counts as locked unless the answer says
     * otherwise.
     */
    private int isAuth;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getFileName() {
        return fileName;
    }

    public int getIsAuth() {
        return isAuth;
    }

    public void setIsAuth(int isAuth) {
        this.isAuth = isAuth;
    }
}
