/*
 * Serves only as a namespace; each ranked user is a UserRK with read-only fields.
 */
package com.midalio.android.fate_it.bean;

/** The Y-coin ranking; {@link UserRK} is one ranked user. */
public class UserRank {

    /** One ranked user: avatar, name, sex ("1"/"2"), age and Y coins. */
    public static class UserRK {
        private String avatar;
        private String nickname;
        /**
         * sex is text, so compare it with "1" or "2" as strings.
         */
        private String sex;
        private int age;
        /**
         * The Y-coin count is an int, and it is the value the ranking is by.
         */
        private int ycoin;

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSex() {
            return sex;
        }

        public int getAge() {
            return age;
        }

        public int getYcoin() {
            return ycoin;
        }
    }
}
