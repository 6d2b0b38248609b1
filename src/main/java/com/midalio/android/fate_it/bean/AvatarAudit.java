/*
 * getIsAuditAvatar returns the raw code, so callers must test for 2 or 3 themselves; the field is
 * 0 when the answer leaves it out.
 */
package com.midalio.android.fate_it.bean;

/** The review state of the user's avatar (2 and 3 = rejected) and the avatar on record. */
public class AvatarAudit {
    private int isAuditAvatar;
    private String avatar;

    public int getIsAuditAvatar() {
        return isAuditAvatar;
    }

    public String getAvatar() {
        return avatar;
    }
}
