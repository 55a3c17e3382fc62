package com.baidu.android.pay.resource;

import android.content.Context;

import com.baidu.android.account.res.Res;

/** Pay helpers for resources looked up by name, over the account's Res. */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getIdentifier(context, "color", name), context.getTheme());
    }

    public static int getXmlId(Context context, String name) {
        return Res.xml(context, name);
    }

    public static String getString(Context context, String name) {
        return context.getString(Res.string(context, name));
    }
}
