package com.baidu.android.pay.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.android.account.res.Res;

/** The pay screens' names for resources looked up by name; ids come from the account's Res. */
public final class ResUtils {

    private ResUtils() {
    }

    public static int getId(Context context, String name) {
        return Res.id(context, name);
    }

    public static int getStringId(Context context, String name) {
        return Res.string(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return Res.layout(context, name);
    }

    public static String getStringResByName(Context context, String name) {
        return context.getString(Res.string(context, name));
    }

    public static Drawable getDrawableByName(Context context, String name) {
        return context.getResources().getDrawable(Res.drawable(context, name), context.getTheme());
    }

    public static int getColorByName(Context context, String name) {
        return ResourceUtil.getColor(context, name);
    }
}
