package com.baidu.android.a.d;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.TypedValue;

import com.baidu.android.bbalbs.common.util.Util;

import java.io.InputStream;

/** The speech SDK's device and drawable helper: the device id, a drawable from a stream, and an ad's link. */
public final class a {

    private String url;

    /** The ad's link. */
    public String a() {
        return url;
    }

    public static Drawable a(Resources res, TypedValue value, InputStream is, String srcName,
            BitmapFactory.Options opts) {
        return Drawable.createFromResourceStream(res, value, is, srcName, opts);
    }

    /** The device id: upper-case MD5 (32 characters) of ANDROID_ID and the package name. */
    public static String c(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Util.toMd5((androidId + context.getPackageName()).getBytes(), true);
    }
}
