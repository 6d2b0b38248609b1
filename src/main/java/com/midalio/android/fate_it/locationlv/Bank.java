/*
 * Carries a bank's name between screens; being Serializable lets it travel as an intent extra.
 */
package com.midalio.android.fate_it.locationlv;

import java.io.Serializable;

/** A bank picked from the bank list (returned as the "bankItem" extra). */
public class Bank implements Serializable {
    private String name;

    public Bank(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
