/*
 * Read-only gift description; both fields are null when the message carries none.
 */
package com.midalio.android.fate_it.bean;

/** A gift as a gift message carries it: its picture and name. */
public class Gift {
    private String img;
    private String name;

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }
}
