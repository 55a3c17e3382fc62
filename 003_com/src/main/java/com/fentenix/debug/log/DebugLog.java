package com.fentenix.debug.log;

import android.util.Log;

/**
 * Debug log of the pay SDK's parts.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
