package com.baidu.android.util.status;

/** Status codes carry their category in the upper 16 bits (0, 0x10000 network, 0x20000..0x50000 errors). */
public final class StatusCodeUtil {

    private StatusCodeUtil() {
    }

    public static int getCategory(int code) {
        return code & 0xFFFF0000;
    }
}
