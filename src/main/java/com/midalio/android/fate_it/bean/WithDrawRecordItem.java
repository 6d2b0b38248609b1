/*
 * Read-only withdrawal record; insertTime is an epoch time kept as text, so it must be parsed
 * before it can be formatted.
 */
package com.midalio.android.fate_it.bean;

/** One withdrawal: when (epoch time as text), how much, and its state as text. */
public class WithDrawRecordItem {
    private String insertTime;
    private String money;
    private String stateStrDes;

    public String getInsertTime() {
        return insertTime;
    }

    public String getMoney() {
        return money;
    }

    public String getStateStrDes() {
        return stateStrDes;
    }
}
