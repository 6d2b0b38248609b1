/*
 * Read-only pack entry; the price is text, so callers parse it before doing any arithmetic.
 */
package com.midalio.android.fate_it.bean;

/** One Y-coin pack on sale: its title and price in yuan. */
public class Diamond {
    private String title;
    private String money;

    public String getTitle() {
        return title;
    }

    public String getMoney() {
        return money;
    }
}
