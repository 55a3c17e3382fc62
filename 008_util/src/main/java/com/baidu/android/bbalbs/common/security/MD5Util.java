package com.baidu.android.bbalbs.common.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Util {

    private MD5Util() {

    }

    public static String toMd5(byte[] param, boolean bUpperCase) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(param);
            return toHexString(digest.digest(), "", bUpperCase);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static String toHexString(byte[] b, String separator, boolean isUpperCase) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(String.format(isUpperCase ? "%02X" : "%02x", b[i] & 0xff));
        }
        return sb.toString();
    }
}
