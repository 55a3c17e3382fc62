// Stand-in for the Baidu passport SDK (see SapiHelper): input checks.
package com.baidu.sapi2;

public final class Utils {

    private Utils() {
    }

    /** Not null and not blank. */
    public static boolean isValid(String s) {
        return s != null && s.trim().length() > 0;
    }

    /** A mobile number: 11 digits starting with 1. */
    public static boolean isValidPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }
}
