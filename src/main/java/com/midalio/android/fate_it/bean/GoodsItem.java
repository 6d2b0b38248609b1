/*
 * Read-only entry for one recommended app; all four fields are text, icon included, and each is
 * null when missing from the answer.
 */
package com.midalio.android.fate_it.bean;

/** A recommended app: icon, name, description and the address its APK downloads from. */
public class GoodsItem {
    private String icon;
    private String name;
    private String desc;
    private String downloadUrl;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
