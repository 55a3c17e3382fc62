package com.fentenix.utils;

import android.util.Log;

/**
 * The pay channels' log, under the tag "fentenix".
 */
public final class Logger {
    private static final String TAG = "fentenix";

    private Logger() {
    }

    public static void log(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
