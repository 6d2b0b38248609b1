/*
 * Read-only call-list user; the two prices are separate ints, so the caller picks one by the
 * viewer's VIP state.
 */
package com.midalio.android.fate_it.bean;

/** A user in the call list, with the video-call price for non-VIPs and VIPs. */
public class VoiceBean {
    private String uid;
    private String nickname;
    private String avatar;
    private int age;
    private int height;
    private String userDesc;
    /**
     * nVipVideoPrice is the price for non-VIPs, and its getter is spelled getnVipVideoPrice;
     * vipVideoPrice applies to VIPs.
     */
    private int nVipVideoPrice;
    private int vipVideoPrice;
    /**
     * status and isBusy are separate int flags, both 0 when absent.
     */
    private int status;
    private int isBusy;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public int getnVipVideoPrice() {
        return nVipVideoPrice;
    }

    public int getVipVideoPrice() {
        return vipVideoPrice;
    }

    public int getStatus() {
        return status;
    }

    public int getIsBusy() {
        return isBusy;
    }
}
