/*
 * getIsDelete returns the raw int, which is 0 when the answer leaves it out.
 */
package com.midalio.android.fate_it.bean;

/** Whether the server has deleted the user's account (1 = deleted). */
public class DeleteBean {
    private int isDelete;

    public int getIsDelete() {
        return isDelete;
    }
}
