/*
 * Read-only holder for one blacklisted user; there are no setters, so the values stay as filled.
 */
package com.midalio.android.fate_it.bean;

/** One user on the blacklist. */
public class BlackListBean {
    private String uid;
    private String avatar;
    private String nickname;
    private int age;
    /**
     * The city is kept as an id string, not as a name.
     */
    private String cityId;

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public int getAge() {
        return age;
    }

    public String getCityId() {
        return cityId;
    }
}
