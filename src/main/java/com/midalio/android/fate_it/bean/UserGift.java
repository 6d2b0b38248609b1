/*
 * Read-only received gift: a picture address, a name, and a count that is 0 when the answer omits
 * it.
 */
package com.midalio.android.fate_it.bean;

/** A gift the user has received: picture, name and how many. */
public class UserGift {
    private String img;
    private String name;
    private int count;

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
