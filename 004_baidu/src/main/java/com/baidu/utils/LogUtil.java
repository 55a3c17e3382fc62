package com.baidu.utils;

import android.util.Log;

/** The music SDK's log: writes through android.util.Log; debug mode is off. */
public final class LogUtil {

    private static final String TAG = "BaiduMusic";

    private LogUtil() {
    }

    public static boolean isDebugMode() {
        return false;
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
