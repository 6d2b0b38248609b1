/*
 * Maps each product to the integer PayManager sends as the order "type"; the numbers must match
 * the server's.
 */
package com.midalio.android.fate_it.pay;

/** The products that can be paid for, with the type number the server knows them by (1 and 2 are VIP). */
public enum TYPE {
    VIP(1),
    DIAMOND_VIP(2),
    YCOIN10(3),
    YCOIN30(4);

    private final int type;

    TYPE(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
