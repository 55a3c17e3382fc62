/*
 * Static helpers over Android system services: network availability, app version name, screen
 * size, string preferences and date formatting. The preference pair backs UserInfo, and
 * getPreference's empty-string default is what lets RequestManager leave unset user fields out of
 * its requests. None of the methods keep state between calls.
 */
package com.baidu.android.feedback.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceUtils {

    /**
     * False when the context or connectivity service is null, when no network is active, or when
     * the active one is unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }

        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        return manager.getActiveNetworkInfo();
    }

    /**
     * Returns "" when the package lookup fails, but can still return null if the package declares
     * no version name.
     */
    public static String getAppVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String versionName = null;
        try {
            PackageInfo packageInfo = manager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }

        return versionName;
    }

    public static String getScreenResolution(Context context) {
        String ratio = null;
        WindowManager wm = null;
        DisplayMetrics metrics = null;

        wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // Height comes first, so a display 1080 pixels wide and 1920 tall gives "1920*1080".
        ratio = "" + metrics.heightPixels + "*" + metrics.widthPixels;

        return ratio;
    }

    public static boolean putPreference(Context context, String sharedPreName,
            String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(sharedPreName,
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString(key, value);
        // commit writes synchronously; its result is ignored, so this method returns true whatever
        // it reports.
        edit.commit();
        return true;
    }

    public static String getPreference(Context context, String sharedPreName,
            String key) {
        SharedPreferences sp = context.getSharedPreferences(sharedPreName,
                Context.MODE_PRIVATE);
        // A key that was never saved yields "" rather than null.
        return sp.getString(key, "");
    }

    public static String formatDateTime(long date) {
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
        // shared; output has minute precision in the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm", Locale.getDefault());
        StringBuffer sb = new StringBuffer();
        sb.append(dateFormat.format(new Date(date)));
        return sb.toString();
    }
}
