package com.baidu.android.feedback.util;

import android.util.Log;

/**
 * Feedback log.
 */
public class Logger {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
