package com.baidu.android.common.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/** Platform and network names sent with recognition requests. */
public final class PlatformInfo {

    private PlatformInfo() {
    }

    /** "Android&lt;model&gt;&amp;&lt;release&gt;&amp;&lt;sdk&gt;". */
    public static String getPlatform() {
        return "Android" + Build.MODEL + "&" + Build.VERSION.RELEASE + "&" + Build.VERSION.SDK_INT;
    }

    /** "wifi", the mobile subtype name, or "none". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return info.getSubtypeName() == null || info.getSubtypeName().isEmpty() ? info.getTypeName().toLowerCase() : info.getSubtypeName().toLowerCase();
    }
}
