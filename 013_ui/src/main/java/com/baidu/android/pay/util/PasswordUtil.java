package com.baidu.android.pay.util;

import com.baidu.android.account.util.codec.MD5;

import java.security.SecureRandom;

/** The pay password as it goes to the payment server: never plain, always bound to a fresh seed. */
public final class PasswordUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    private PasswordUtil() {
    }

    /** A new random seed for one password check. */
    public static String getSeed() {
        StringBuilder seed = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            seed.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return seed.toString();
    }

    /** md5(md5(password) + seed), in hex. */
    public static String handlePwd(String pwd, String seed) {
        return MD5.md5Hex(MD5.md5Hex(pwd) + seed);
    }
}
