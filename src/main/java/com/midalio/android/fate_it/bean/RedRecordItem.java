/*
 * Read-only red-packet record; money is in fen as text, so "150" is 1.50 yuan once parsed and
 * divided by 100.
 */
package com.midalio.android.fate_it.bean;

/** One red-packet record: date, how it came, amount in fen, and state (e.g. "解冻"). */
public class RedRecordItem {
    private String date;
    private String way;
    private String money;
    private String state;

    public String getDate() {
        return date;
    }

    public String getWay() {
        return way;
    }

    public String getMoney() {
        return money;
    }

    public String getState() {
        return state;
    }
}
