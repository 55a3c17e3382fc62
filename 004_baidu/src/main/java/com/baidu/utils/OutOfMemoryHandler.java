package com.baidu.utils;

import android.content.Context;
import android.content.Intent;

/** Tells the image caches that memory ran out: sends com.baidu.travel.OOM_OCCURRED to this app. */
public final class OutOfMemoryHandler {

    public static final String ACTION_OOM_OCCURRED = "com.baidu.travel.OOM_OCCURRED";

    private static Context sContext;

    private OutOfMemoryHandler() {
    }

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void handle() {
        if (sContext != null) {
            sContext.sendBroadcast(new Intent(ACTION_OOM_OCCURRED).setPackage(sContext.getPackageName()));
        }
    }
}
