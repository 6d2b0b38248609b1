/*
 * Read-only settings object: every field except isOpen has a getter, and the flags keep the
 * server's types, some ints and some booleans.
 */
package com.midalio.android.fate_it.bean;

/**
 * The app-wide settings the server sends after login: a message, the gift-bag timer and switch,
 * whether order dispatch is on, whether new users get a free VIP, the VIP notice text and the
 * isOpen switch.
 */
public class CommonConfig {
    private String msg;
    /**
     * bag_time and bag_gift keep the server's key names, underscores included.
     */
    private int bag_time;
    private boolean bag_gift;
    /**
     * dispatchOrder and isFreeVip are ints, not booleans, so callers compare them with a value
     * rather than test them.
     */
    private int dispatchOrder;
    private int isFreeVip;
    private String vipnotice;
    /** Read back from this bean's JSON by MainActivity's AppConfig.load callback. */
    private int isOpen;

    public String getMsg() {
        return msg;
    }

    public int getBag_time() {
        return bag_time;
    }

    public boolean isBag_gift() {
        return bag_gift;
    }

    public int getDispatchOrder() {
        return dispatchOrder;
    }

    public int getIsFreeVip() {
        return isFreeVip;
    }

    public String getVipnotice() {
        return vipnotice;
    }
}
