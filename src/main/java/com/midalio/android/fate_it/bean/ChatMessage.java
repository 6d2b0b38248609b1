/*
 * Read-only except for content, which setContent replaces in place; every other field keeps the
 * value it was filled with.
 */
package com.midalio.android.fate_it.bean;

/**
 * One chat or push message: the peer (uid, name, avatar), its type (7 gift, 12/13 voice/video
 * invite, 21–23 orders …), its content, whether the current user sent it, the send time in
 * seconds, and the Y coins attached (rXcoin).
 */
public class ChatMessage {
    /**
     * A long here, while other beans keep uids as strings; EventInvite converts it with
     * String.valueOf.
     */
    private long uid;
    private String nickName;
    private String avatar;
    private int msgType;
    private String content;
    private boolean send;
    /**
     * Seconds, not milliseconds, so multiply by 1000 before handing it to Date.
     */
    private long sendTime;
    private int rXcoin;

    public long getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    /**
     * The only setter: replacing content changes it for every holder of this same object.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSend() {
        return send;
    }

    public long getSendTime() {
        return sendTime;
    }

    public int getrXcoin() {
        return rXcoin;
    }
}
