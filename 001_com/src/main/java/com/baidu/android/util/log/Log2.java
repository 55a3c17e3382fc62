package com.baidu.android.util.log;

import com.baidu.android.common.logging.Log;

/** The client's log; writes through the SDKs' Log. */
public final class Log2 {

    private Log2() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
