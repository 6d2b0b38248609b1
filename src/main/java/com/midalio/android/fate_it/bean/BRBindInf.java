/*
 * Turns two int binding flags into two yes/no checks.
 */
package com.midalio.android.fate_it.bean;

/** Which of the two bindings, bank card and real-name identity, the user has done (1 = bound). */
public class BRBindInf {
    private int bankBind;
    private int realBind;

    public boolean bindedAll() {
        return bankBind == 1 && realBind == 1;
    }

    /**
     * Not the negation of bindedAll: with only one of the two bound, both methods return false.
     */
    public boolean notBindAll() {
        return bankBind != 1 && realBind != 1;
    }
}
