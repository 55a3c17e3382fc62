package com.baidu.android.common.codec;

import java.io.UnsupportedEncodingException;

/** Base64 for the statistics files and upload, over android.util.Base64 (no line breaks). */
public final class Base64 {

    private Base64() {
    }

    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
    }

    public static String encode(byte[] data, String charset) throws UnsupportedEncodingException {
        return new String(android.util.Base64.encode(data, android.util.Base64.NO_WRAP), charset);
    }
}
