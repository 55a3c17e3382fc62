package com.baidu.android.account.util;

public final class CheckUtils {

    private CheckUtils() {
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobileAvailable(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
