package com.biz.util;

/**
 * Input checks (null-safe).
 */
public class ValidUtil {
    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean phoneNumberValid(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 6 to 20 characters, no whitespace.
     */
    public static boolean pwdValid(String pwd) {
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 20 && !pwd.matches(".*\\s.*");
    }
}
