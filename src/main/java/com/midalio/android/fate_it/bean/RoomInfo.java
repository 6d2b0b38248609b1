/*
 * Serializable so the matched room can go into an Intent as an extra; it names the peer by
 * otheruid, with the peer's nickname and avatar.
 */
package com.midalio.android.fate_it.bean;

import java.io.Serializable;

/** The chat room the server matched for a theme; handed to the room screen as an extra. */
public class RoomInfo implements Serializable {
    private String otheruid;
    private String nickname;
    private String avatar;

    public String getOtheruid() {
        return otheruid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
