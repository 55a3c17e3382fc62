package com.baidu.android.account.res;

import android.content.Context;

/**
 * Resource ids looked up by name in the application's package; 0 when there is none.
 */
public final class Res {

    private Res() {
    }

    public static int layout(Context context, String name) {
        return find(context, name, "layout");
    }

    public static int id(Context context, String name) {
        return find(context, name, "id");
    }

    public static int string(Context context, String name) {
        return find(context, name, "string");
    }

    public static int drawable(Context context, String name) {
        return find(context, name, "drawable");
    }

    public static int style(Context context, String name) {
        return find(context, name, "style");
    }

    public static int xml(Context context, String name) {
        return find(context, name, "xml");
    }

    private static int find(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
