/*
 * Runs three checks in order and returns the first failing one's message: the pattern, the birth
 * date in characters 7 to 14, then the weighted checksum.
 */
package com.midalio.android.fate_it.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Checks a mainland resident ID number (18 characters: birth date and check digit). */
public class IdCardUtils {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /** "" when the number is valid, otherwise the message to show. */
    public static String validate(String idCard) {
        // Uppercasing lets a lowercase x check digit pass the pattern and the final comparison.
        String id = idCard.trim().toUpperCase(Locale.ROOT);
        if (!id.matches("\\d{17}[\\dX]")) {
            return "身份证号码应为18位";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        // Strict parsing rejects a day such as 30 in month 02 instead of rolling it into the next
        // month.
        format.setLenient(false);
        try {
            Date birth = format.parse(id.substring(6, 14));
            if (birth.after(new Date())) {
                return "身份证生日无效";
            }
        } catch (ParseException e) {
            return "身份证生日无效";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The pattern already proved the first 17 characters are digits, so subtracting '0'
            // gives 0 to 9.
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum mod 11 indexes CHECK_CODES: a sum of 189 gives 2, so the last character
        // must be X.
        if (id.charAt(17) != CHECK_CODES.charAt(sum % 11)) {
            return "身份证号码校验错误";
        }
        return "";
    }
}
