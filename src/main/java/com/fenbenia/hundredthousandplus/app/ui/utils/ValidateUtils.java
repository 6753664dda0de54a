package com.fenbenia.hundredthousandplus.app.ui.utils;

/**
 * Input checks.
 */
public class ValidateUtils {

    /** 11 digits starting with 1. */
    public static boolean testMobile(String mobile) {
        return test(mobile, "1\\d{10}");
    }

    public static boolean isEmail(String email) {
        return test(email, "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** 5 to 11 digits, not starting with 0. */
    public static boolean isQQ(String qq) {
        return test(qq, "[1-9]\\d{4,10}");
    }

    /** True when the whole input matches regex; false for null. */
    public static boolean test(String input, String regex) {
        return input != null && input.matches(regex);
    }
}
