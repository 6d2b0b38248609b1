/*
 * Holds only a status code, which defaults to 0 when the answer omits it, and 0 reads as success.
 */
package com.midalio.android.fate_it.bean;

/** A bare result status from the server (0 = success). */
public class ResponseStatus {
    private int status;

    public int getStatus() {
        return status;
    }
}
