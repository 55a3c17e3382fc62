package com.baidu.android.common.util;

import android.content.Context;

import com.baidu.android.speech.Location;
import com.baidu.android.speech.LocationCookieManager;

/** The speech SDK's device data: the device id (cuid) and the location handed to the recognition requests. */
public final class DeviceHelper {

    private static DeviceHelper instance;

    private final Context context;

    private DeviceHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceHelper(context);
        }
        return instance;
    }

    /** Writes the location to the location cookie. */
    public void setLocation(Location location) {
        LocationCookieManager.getInstance(context).syncLocation(location);
    }

    public static String getCuid(Context context) {
        return com.baidu.android.a.d.a.c(context);
    }
}
