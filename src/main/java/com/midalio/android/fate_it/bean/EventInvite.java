package com.midalio.android.fate_it.bean;

import java.io.Serializable;

/** An incoming call invitation: who invites, with which pictures, and the kind (13 = video). */
public class EventInvite implements Serializable {
    private String uid;
    private String name;
    private String avatar;
    private String photo;
    private int msgType;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhoto() {
        return photo;
    }

    public int getMsgType() {
        return msgType;
    }
}
