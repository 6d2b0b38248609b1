/*
 * Read-only wallet; the income amounts are text, and isAudits is an int flag where 1 means the
 * wallet passed review.
 */
package com.midalio.android.fate_it.bean;

/** The user's wallet: whether it passed review (isAudits 1), today's and total income. */
public class Wallet {
    private int isAudits;
    private String todaymoney;
    private String money;

    public int getIsAudits() {
        return isAudits;
    }

    public String getTodaymoney() {
        return todaymoney;
    }

    public String getMoney() {
        return money;
    }
}
