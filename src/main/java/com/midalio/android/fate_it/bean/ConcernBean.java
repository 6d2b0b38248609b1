/*
 * Read-only holder for one followed user.
 */
package com.midalio.android.fate_it.bean;

/** One user in a follow list. */
public class ConcernBean {
    private String avatar;
    private String name;
    private int age;
    /**
     * The city is kept as an id string, as in BlackListBean.
     */
    private String cityId;
    /**
     * The user's photo count; 0 when the answer omits it.
     */
    private int picCount;

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public String getCityId() {
        return cityId;
    }

    public int getPicCount() {
        return picCount;
    }
}
