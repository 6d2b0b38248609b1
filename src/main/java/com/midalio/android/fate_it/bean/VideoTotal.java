/*
 * Read-only call statistics; rate arrives from the server and is not computed here (8 connected of
 * 10 dialled would read 0.8).
 */
package com.midalio.android.fate_it.bean;

/** Call statistics: calls dialled (boda), calls connected (jietong) and the connect rate (0–1). */
public class VideoTotal {
    private int boda;
    private int jietong;
    private double rate;

    public int getBoda() {
        return boda;
    }

    public int getJietong() {
        return jietong;
    }

    public double getRate() {
        return rate;
    }
}
