/*
 * Mutable menu row: unlike the server beans, every field has a setter, so rows are built in code
 * one field at a time.
 */
package com.midalio.android.fate_it.bean;

/** One row of the "mine" menu: icon, name, an optional number and whether a bottom line shows. */
public class MineFragmentItem {
    /**
     * A drawable resource id; 0 until setIcon is called.
     */
    private int icon;
    private String name;
    /**
     * null until setNumber is called.
     */
    private String number;
    /**
     * false until setBottomLine(true) is called.
     */
    private boolean bottomLine;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isBottomLine() {
        return bottomLine;
    }

    public void setBottomLine(boolean bottomLine) {
        this.bottomLine = bottomLine;
    }
}
