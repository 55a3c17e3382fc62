package com.baidu.voicerecognition.android.client;

import com.baidu.android.common.logging.Log;

/** The recognition client's network log; writes through the SDKs' Log. */
public final class ClientLog {

    private ClientLog() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
