/*
 * Read-only detail row with no setters; title, name and value are null, and bottomLine is false,
 * when absent.
 */
package com.midalio.android.fate_it.bean;

/** One row of a profile's detail list: an optional section title, a name and its value. */
public class OtherDetailItem {
    private String title;
    private String name;
    private String value;
    private boolean bottomLine;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isBottomLine() {
        return bottomLine;
    }
}
