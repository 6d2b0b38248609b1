/*
 * Global mutable prices with no synchronization; both are 0 until something assigns them.
 */
package com.midalio.android.fate_it.pay;

/** The last call prices per minute in Y coins, kept for the screens that show them. */
public class MoneyNum {
    public static int YCOIN_VOICE_PRICE;
    public static int YCOIN_VIDEO_PRICE;
}
