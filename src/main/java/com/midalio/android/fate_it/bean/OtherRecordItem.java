/*
 * Read-only income record; both the date and the amount are text, so sorting or summing needs
 * parsing first.
 */
package com.midalio.android.fate_it.bean;

/** One income record: its date and amount. */
public class OtherRecordItem {
    private String dates;
    private String money;

    public String getDates() {
        return dates;
    }

    public String getMoney() {
        return money;
    }
}
