/*
 * A user in the home lists, read-only except for is_sayHi, the one field that can change after the
 * object is filled, so marking a greeting updates this object in place.
 */
package com.midalio.android.fate_it.bean;

/** A user in the home lists, with whether the current user has already said hi (1 = yes). */
public class UserInfo {
    private String uid;
    private String nickname;
    private String avatar;
    private int type;
    /**
     * age and height are ints, each 0 when absent.
     */
    private int age;
    private int height;
    private String tagList;
    /**
     * gender is text here.
     */
    private String gender;
    /**
     * isBusy is an int flag.
     */
    private int isBusy;
    private String distance;
    private String timeDes;
    private int is_sayHi;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getType() {
        return type;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public String getTagList() {
        return tagList;
    }

    public String getGender() {
        return gender;
    }

    public int getIsBusy() {
        return isBusy;
    }

    /** Distance from the current user in km, as text. */
    public String getDistance() {
        return distance;
    }

    public String getTimeDes() {
        return timeDes;
    }

    /**
     * Returns an int, not a boolean, despite the "is" in its name, so compare the result with 1.
     */
    public int is_sayHi() {
        return is_sayHi;
    }

    public void setIs_sayHi(int is_sayHi) {
        this.is_sayHi = is_sayHi;
    }
}
