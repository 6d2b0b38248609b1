/*
 * Read-only record of identity and bank details, all kept as text and without setters.
 */
package com.midalio.android.fate_it.bean;

/** The identity and bank-card details on record, with the three ID photos. */
public class IdBankInfo {
    private String name;
    private String bankName;
    /**
     * Card numbers are strings, which keeps leading zeros and avoids overflow on long runs of
     * digits.
     */
    private String bankCardno;
    private String bankAddress;
    private String cardno;
    /**
     * The three ID photos are addresses rather than image data.
     */
    private String positivePhoto;
    private String reversePhoto;
    private String handheldPhoto;

    public String getName() {
        return name;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCardno() {
        return bankCardno;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public String getCardno() {
        return cardno;
    }

    public String getPositivePhoto() {
        return positivePhoto;
    }

    public String getReversePhoto() {
        return reversePhoto;
    }

    public String getHandheldPhoto() {
        return handheldPhoto;
    }
}
