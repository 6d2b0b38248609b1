/*
 * Read-only holder: the field has no setter, so code here never changes it once it is filled.
 */
package com.midalio.android.fate_it.bean;

/** The server's answer to an avatar upload: the address of the stored avatar. */
public class Avatar {
    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
