package com.baidu.utils;

import com.baidu.android.bbalbs.common.util.Util;

import java.io.UnsupportedEncodingException;

/** MD5 of a string's UTF-8 bytes, as lower-case hex (used as cache keys and file names). */
public final class MD5Util {

    private MD5Util() {
    }

    public static String encode(String s) {
        try {
            return Util.toMd5(s.getBytes("UTF-8"), false);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
