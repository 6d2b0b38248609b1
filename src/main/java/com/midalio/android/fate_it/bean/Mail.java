/*
 * One conversation row: most fields come from the server answer, while checked is list state that
 * setChecked flips; getFormatTimeStamp turns the stored seconds into display text.
 */
package com.midalio.android.fate_it.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One conversation in the mail list: the peer, the last message with its type and time
 * (seconds), the unread count, and the list's own check-box state.
 */
public class Mail {
    private long uid;
    private String nickName;
    private String avatar;
    private boolean vip;
    /**
     * 0 when the answer omits the unread count.
     */
    private int unReadNum;
    private int msgType;
    private String lastMessage;
    /**
     * Seconds since the epoch, which is why getFormatTimeStamp multiplies by 1000.
     */
    private long timeStamp;
    private long seq;
    private boolean show;
    private boolean checked;

    public long getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isVip() {
        return vip;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /** The last message's time as "MM-dd HH:mm". */
    public String getFormatTimeStamp() {
        // Multiplies by 1000 because Date takes milliseconds; the text uses the device's time zone
        // and shows no year. For example, 90061 seconds is 1970-01-02 01:01:01 UTC, shown as
        // "01-02 01:01" on a device set to UTC. A new formatter is made on every call.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(timeStamp * 1000));
    }

    public long getSeq() {
        return seq;
    }

    /** Whether the list shows the check box (edit mode). */
    public boolean isShow() {
        return show;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The only setter; a selection lasts only as long as this object, so newly built Mail objects
     * start unchecked.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
