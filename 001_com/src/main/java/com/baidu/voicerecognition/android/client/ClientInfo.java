/*
 * Builds and caches a per-app client identity and a comma-separated string of key@value fields
 * describing the device. The singleton constructor reads a stored uid and tn config from the
 * "identity" preferences, generating and persisting the uid when none is stored. It then derives
 * the device, version and screen strings and assembles the shared fields from them last.
 * buildSearchParams only reads that cached state and adds the query.
 */
package com.baidu.voicerecognition.android.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public final class ClientInfo {

    private static ClientInfo instance = null;

    private SharedPreferences prefs;

    private String uid;

    private String appVersion;
    private String screenParams;
    private String deviceInfo;
    private String tnConfig;
    private String commonParams;

    /**
     * Fields must be set in this order: screenParams embeds appVersion, and buildQueryParams at
     * the end reads uid, screenParams and deviceInfo, so calling it earlier would hit null fields.
     */
    private ClientInfo(Context context) {
        prefs = context.getSharedPreferences("identity", Context.MODE_PRIVATE);

        // 用户标识
        uid = prefs.getString("uid", "");
        // A uid is generated only when none is stored, and commit writes it synchronously, so
        // later starts reuse the same value while the app's data is kept.
        if (TextUtils.isEmpty(uid)) {
            uid = com.baidu.android.a.d.a.c(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("uid", uid);
            editor.commit();
        }
        // 结果未使用，uid 不足 32 位时抛出异常
        uid.substring(0, 32);

        tnConfig = prefs.getString("tnconfig", "");
        // An empty stored value falls through to the fixed default below, and that default is
        // never written to preferences, so every start reads empty again and reapplies it.
        if (TextUtils.isEmpty(tnConfig)) {
            tnConfig = null;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("tnconfig", tnConfig);
            editor.commit();
        }
        if (TextUtils.isEmpty(tnConfig)) {
            tnConfig = "959b";
        }

        // Underscores inside the model and manufacturer become hyphens so that underscore stays
        // the field separator; model Nexus_5, release 6.0, SDK 23, maker LGE gives
        // Nexus-5_6.0_23_LGE.
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        int sdk = Build.VERSION.SDK_INT;
        String manufacturer = Build.MANUFACTURER;

        // 设备信息
        deviceInfo =
                model.replace("_", "-") + "_" + version + "_" + sdk + "_"
                        + manufacturer.replace("_", "-");

        // 应用程序版本
        appVersion = getVersionName(context);

        // 屏幕参数
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int screenDpi = dm.densityDpi;
        String os = "android";

        // Produces width_height_android_appVersion_dpi, for example 1080_1920_android_2.1_480.
        StringBuffer sb = new StringBuffer();
        sb.append(screenWidth);
        sb.append("_");
        sb.append(screenHeight);
        sb.append("_");
        sb.append(os);
        sb.append("_");
        sb.append(appVersion);
        sb.append("_");
        sb.append(screenDpi);
        screenParams = sb.toString();

        commonParams = buildQueryParams();
    }

    /**
     * Synchronized so that two concurrent first calls still create a single instance.
     */
    public static synchronized ClientInfo getInstance(Context context) {
        if (null == instance) {
            instance = new ClientInfo(context.getApplicationContext());
        }

        return instance;
    }

    private static String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "1.0.0.0";
    }

    private static HashMap networkTypes = new HashMap();

    static {
        networkTypes.put("WIFI", 1);
        networkTypes.put("3GNET", 21);
        networkTypes.put("3GWAP", 22);
        networkTypes.put("CMNET", 31);
        networkTypes.put("UNINET", 32);
        networkTypes.put("CTNET", 33);
        networkTypes.put("CMWAP", 41);
        networkTypes.put("UNIWAP", 42);
        networkTypes.put("CTWAP", 43);
    }

    public final String getUid() {
        return uid;
    }

    /**
     * The query is encoded once with the platform default charset and appended as the csrc field,
     * then the whole string is encoded again as UTF-8, so the query ends up double-encoded: a b
     * becomes a+b and then a%2Bb, while each @ becomes %40 and each comma %2C.
     */
    public final String buildSearchParams(String query) {
        String csrc;

        csrc = commonParams + ",csrc@" + URLEncoder.encode(query);

        try {
            csrc = URLEncoder.encode(csrc, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return csrc;
    }

    public final String getTnConfig() {
        return tnConfig;
    }

    /**
     * Each value is UTF-8 URL-encoded and each field ends with a comma. If encoding throws, the
     * sz, cua, osname and ctv fields are left out entirely, while cuid and cut are still added
     * with their raw values.
     */
    private String buildQueryParams() {
        String csrc = "";

        try {
            csrc += "sz@" + URLEncoder.encode("1320_480", "utf-8") + ",";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String cuid = uid;
        try {
            cuid = URLEncoder.encode(cuid, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        csrc += "cuid@" + cuid + ",";

        try {
            csrc += "cua@" + URLEncoder.encode(screenParams, "utf-8") + ",";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String cut = deviceInfo;
        try {
            cut = URLEncoder.encode(cut, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        csrc += "cut@" + cut + ",";

        try {
            csrc += "osname@" + URLEncoder.encode("baiduvoice", "utf-8") + ",";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            csrc += "ctv@" + URLEncoder.encode("1", "utf-8") + ",";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return csrc;
    }
}
