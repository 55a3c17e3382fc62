package com.baidu.android.account.util;

import android.util.Log;

/**
 * Log helpers of the account and pay code; the one-argument forms log under "BaiduAccount".
 */
public final class LogUtil {

    private static final String TAG = "BaiduAccount";

    private LogUtil() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void logd(String msg) {
        d(TAG, msg);
    }

    public static void logd(String tag, String msg) {
        d(tag, msg);
    }

    public static void errord(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
