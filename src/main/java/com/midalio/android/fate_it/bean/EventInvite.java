/*
 * Built from a received invite ChatMessage; it is Serializable so it can travel as an Intent extra
 * or in a Bundle.
 */
package com.midalio.android.fate_it.bean;

import java.io.Serializable;

/** An incoming call invitation: who invites, with which pictures, and the kind (13 = video). */
public class EventInvite implements Serializable {
    private String uid;
    private String name;
    private String avatar;
    private String photo;
    private int msgType;

    /** The invite a received voice (12) or video (13) invite message stands for. */
    public EventInvite(ChatMessage message) {
        // The message's numeric uid becomes text, so 1024 becomes "1024".
        uid = String.valueOf(message.getUid());
        name = message.getNickName();
        avatar = message.getAvatar();
        // msgType is copied as it is, so 12 stays voice and 13 stays video; photo is not taken
        // from the message, so getPhoto returns null for invites built here.
        msgType = message.getMsgType();
    }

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
