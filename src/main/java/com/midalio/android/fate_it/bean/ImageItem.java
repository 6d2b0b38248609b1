/*
 * Holds three possible picture sources, with no setters; a cell checks them in the order the class
 * comment gives.
 */
package com.midalio.android.fate_it.bean;

/** A picture cell: a network address, else a local file path, else a default "add" drawable. */
public class ImageItem {
    private String netImagePath;
    private String picUrl;
    /**
     * A drawable resource id; 0 when unset, and 0 is never a valid resource id.
     */
    private int resDefaultAdd;

    public String getNetImagePath() {
        return netImagePath;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getResDefaultAdd() {
        return resDefaultAdd;
    }
}
