/*
 * Read-only theme entry: an int id and a logo address, which are 0 and null when missing.
 */
package com.midalio.android.fate_it.bean;

/** A chat-room theme: its id and logo. */
public class ThemeBean {
    private int themeId;
    private String logo;

    public int getThemeId() {
        return themeId;
    }

    public String getLogo() {
        return logo;
    }
}
