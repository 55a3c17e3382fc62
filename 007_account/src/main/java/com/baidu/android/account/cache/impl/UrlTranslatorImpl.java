/*
 * Fills a RequestInfo's outgoing parameter list before a request is sent. decodeUrl copies the
 * caller's mParams into mRequestParams and, when mAuthLevel is positive, appends fixed client
 * fields, device identifiers (IMEI, IMSI, Wi-Fi MAC), a user-agent string and an encrypted cookie
 * built from the Account tokens. An optional needCompress flag and an MD5 signature follow; the
 * signature comes last because it hashes every parameter already in the list. When the device id
 * is missing or made of one repeated character, a substitute id is generated and kept in
 * PreferencesManager, so later calls reuse the stored value.
 */
package com.baidu.android.account.cache.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.android.account.SafePay;
import com.baidu.android.account.cache.CacheConstants;
import com.baidu.android.account.cache.IUrlTranslator;
import com.baidu.android.account.cache.RequestInfo;
import com.baidu.android.account.util.Account;
import com.baidu.android.account.util.PreferencesManager;
import com.baidu.android.account.util.codec.MD5;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UrlTranslatorImpl implements IUrlTranslator, CacheConstants {
    private static final String PARAM_API_KEY = "api_key";
    private static final String PARAM_API_SIG = "sign";
    private static final String PARAM_FORMAT = "fromat";
    private static final String PARAM_FROM = "from";
    private static final String PARAM__IE = "_ie";
    private static final String PARAM_VERSION = "v";

    private static final String PARAM_NEED_COMPRESS = "needCompress";

    private static final String PARAM_IMEI = "imei";
    private static final String PARAM_IMSI = "imsi";
    private static final String PARAM_MAC = "mac";
    private static final String SDK_VERSION = "sdk1.0";
    private static final String PARAM_UA = "ua";
    private static final String PARAM_COOKIE = "atbc";

    /**
     * Orders the "name=value" strings in plain lexicographic String order, which fixes the
     * sequence that getSign hashes.
     */
    private static class ParamComparator implements Comparator<String> {

        @Override
        public int compare(String a, String b) {
            return a.compareTo(b);
        }
    }

    /**
     * Despite its name this builds parameters rather than decoding anything; it changes
     * requestInfo in place and returns nothing.
     */
    @Override
    public void decodeUrl(Context context, RequestInfo requestInfo) {
        appendUriParameter(context, requestInfo);
    }

    /**
     * Set uri params, to deside which should be set or not
     *
     * @param requestInfo
     */
    private static void appendUriParameter(Context context, RequestInfo requestInfo) {
        // mRequestParams is created lazily and then kept, so a second call on the same RequestInfo
        // appends the caller's params and the certification fields again.
        if (requestInfo.mRequestParams == null) {
            requestInfo.mRequestParams = new ArrayList<NameValuePair>();
        }
        if (requestInfo.mParams != null) {
            requestInfo.mRequestParams.addAll(requestInfo.mParams);
        }

        // Append certification
        int authLevel = requestInfo.mAuthLevel;
        // Only a positive auth level gets certification; zero or a negative level leaves just the
        // caller's params.
        if (authLevel > 0) {
            appendCertification(context, requestInfo, requestInfo.mRequestParams);
        }
    }

    /**
     * Check and append certification.
     *
     * @param requestInfo
     */
    private static void appendCertification(Context context, RequestInfo requestInfo,
            List<NameValuePair> params) {
        params.add(new BasicNameValuePair(PARAM_API_KEY, "1"));
        params.add(new BasicNameValuePair(PARAM_FROM, "JT"));
        params.add(new BasicNameValuePair(PARAM_FORMAT, "JSON"));
        params.add(new BasicNameValuePair(PARAM__IE, "utf-8"));
        params.add(new BasicNameValuePair(PARAM_VERSION, "5"));

        params.add(new BasicNameValuePair(PARAM_IMEI, getImei(context)));
        params.add(new BasicNameValuePair(PARAM_IMSI, getImsi(context)));
        params.add(new BasicNameValuePair(PARAM_MAC, getMacAddress(context)));
        params.add(new BasicNameValuePair(PARAM_UA, getUA(context)));

        // An empty cookie still sends atbc, as an empty value, so the field is present either way.
        // A non-empty cookie is encrypted with SafePay, and SafePay's key is added as "key" only
        // if the list has no "key" parameter yet.
        String cookie = getCookie(context);
        if (!TextUtils.isEmpty(cookie)) {
            String key = SafePay.getInstance().getpw();
            boolean containKey = false;
            for (NameValuePair nameValuePair : params) {
                if ("key".equals(nameValuePair.getName())) {
                    containKey = true;
                    break;
                }
            }
            if (!containKey) {
                params.add(new BasicNameValuePair("key", key));
            }
            String encrypy_cookie = SafePay.getInstance().encrypt(cookie);
            params.add(new BasicNameValuePair(PARAM_COOKIE, encrypy_cookie));
        } else {
            params.add(new BasicNameValuePair(PARAM_COOKIE, ""));
        }

        if (requestInfo != null && requestInfo.mCompress) {
            params.add(new BasicNameValuePair(PARAM_NEED_COMPRESS, "1"));
        }

        // This must stay after every other add: the signature covers the list as it stands, so
        // anything appended afterwards would not be signed.
        if (requestInfo != null && requestInfo.mSign) {
            params.add(new BasicNameValuePair(PARAM_API_SIG, genAPIsig(params)));
        }
    }

    /**
     * Token type 0 gives "BDUSS=<value>", type 1 gives "access_token=<value>", and any other type
     * gives no token part; a non-empty Bfb token adds ";token=<value>". For example, type 0 with
     * Bfb token "t1" yields "BDUSS=<value>;token=t1".
     */
    private static String getCookie(Context context) {
        StringBuffer cookie = new StringBuffer();

        Account account = Account.getInstance(context);
        if (account.getTokenType() == 0) {
            cookie.append("BDUSS=" + account.getTokenValue());
        } else if (account.getTokenType() == 1) {
            cookie.append("access_token=" + account.getTokenValue());
        }

        if (!TextUtils.isEmpty(Account.getInstance(context).getBfbToken())) {
            cookie.append(";token=" + Account.getInstance(context).getBfbToken());
        }

        return cookie.toString();
    }

    /**
     * Produces "sdk1.0_width_height_MODEL-DEVICE_sdkint_release_versionName_versionCode". If the
     * package lookup throws, the last two fields stay empty and the string ends in "__".
     */
    private static String getUA(Context context) {
        String vn = "";
        String vc = "";
        try {
            PackageManager manager = context.getPackageManager();
            if (manager != null) {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                if (info != null) {
                    vn = info.versionName;
                    vc = info.versionCode + "";
                }
            }
        } catch (Exception e) {
            if (vn == null) {
                vn = "";
            }
        }
        DisplayMetrics displayer = context.getResources().getDisplayMetrics();

        StringBuilder sb = new StringBuilder();
        sb.append(SDK_VERSION);
        sb.append('_');
        sb.append(displayer.widthPixels);
        sb.append('_');
        sb.append(displayer.heightPixels);
        sb.append('_');
        String str = Build.MODEL + '-' + Build.DEVICE;
        // Spaces and underscores become hyphens so the underscore stays an unambiguous field
        // separator; model "X 1" with device "y_2" gives "X-1-y-2".
        str = str.replace(' ', '-');
        str = str.replace('_', '-');
        sb.append(str);
        sb.append('_');
        sb.append(Build.VERSION.SDK);
        sb.append('_');
        sb.append(Build.VERSION.RELEASE);
        sb.append('_');
        sb.append(vn);
        sb.append('_');
        sb.append(vc);

        return sb.toString();
    }

    /**
     * Returns "" rather than null when the telephony service is unavailable or reports no
     * subscriber id.
     */
    private static String getImsi(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            String imsi = telManager.getSubscriberId();
            if (!TextUtils.isEmpty(imsi)) {
                return imsi;
            }
        }
        return "";
    }

    /**
     * Any failure, including a missing WifiManager or missing connection info, yields "" instead
     * of an exception.
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return "";
            }
            WifiInfo info = wifi.getConnectionInfo();
            return info.getMacAddress();
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * generate API signature, it's md5 of params which key name is ordered.
     *
     * @param params
     */
    private static String genAPIsig(List<NameValuePair> params) {
        List<String> list = new ArrayList<String>();
        for (NameValuePair p : params) {
            // A null value is written as the text "null" by StringBuilder.append, so it still
            // takes part in the hash.
            StringBuilder sb = new StringBuilder(String.valueOf(p.getName())).append("=").append(p.getValue());
            list.add(sb.toString());
        }

        String sign = getSign(list);

        return sign;
    }

    private static String getSign(List<String> list) {
        String key = "";

        // The sorted strings are joined with "&", then "key=" and key are appended, and the MD5
        // hex of that text is URL-encoded. For example, pairs b=2 and a=1 hash "a=1&b=2&key="
        // followed by key.
        Collections.sort(list, new ParamComparator());
        StringBuffer sb = new StringBuffer();
        for (String s : list) {
            sb.append(s);
            sb.append("&");
        }
        sb.append("key=");
        sb.append(key);
        return URLEncoder.encode(MD5.md5Hex(sb.toString()));
    }

    /**
     * Falls back to makeImei when there is no telephony service, when the device id is null or
     * shorter than two characters, or when every character is the same, e.g. "000000000000000".
     */
    public static final String getImei(Context con) {
        String imei = null;
        TelephonyManager mTelephonyMgr = (TelephonyManager) con
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyMgr == null) {
            return makeImei(con);
        }

        imei = mTelephonyMgr.getDeviceId();
        if (imei != null && imei.length() >= 2) {
            // an id made of one repeated character is treated as invalid
            boolean isok = true;
            int count = imei.length();
            char ch = imei.charAt(0);
            for (int i = 1; i < count; ++i) {
                if (ch == imei.charAt(i)) {
                    continue;
                }
                isok = false;
                break;
            }
            if (isok) {
                imei = makeImei(con);
            }
        } else {
            imei = makeImei(con);
        }

        mTelephonyMgr = null;
        return imei;
    }

    /**
     * Reuses the stored id if there is one. Otherwise it builds "BAIDU", then the last six
     * characters of the uppercase hex timestamp in reverse order, then random digits up to 15
     * characters, and stores the result. For example, a hex ending in "ABCDEF" gives "BAIDUFEDCBA"
     * plus four random digits.
     */
    private static final String makeImei(Context con) {
        String imei = PreferencesManager.getPreferencesManager(con).getString(PARAM_IMEI);
        if (TextUtils.isEmpty(imei)) {
            StringBuffer sb = new StringBuffer();
            sb.append("BAIDU");
            long now = System.currentTimeMillis();
            String src = Long.toHexString(now).toUpperCase();
            int count = src.length();
            Random r = new Random(now);
            // A hex string shorter than seven characters is padded with random digits so that six
            // trailing characters exist to copy.
            if (count < 7) {
                for (; count < 7; count++) {
                    src += (char) (r.nextInt(10) | 0x30);
                }
                r = null;
            }
            int len = src.length();
            for (int j = len - 1; j >= len - 6; j--) {
                sb.append(src.charAt(j));
            }

            // "BAIDU" plus six characters is 11, so this loop adds four random digit characters.
            for (int j = sb.length(); j < 15; j++) {
                sb.append((char) (r.nextInt(10) | 0x30));
            }

            PreferencesManager.getPreferencesManager(con).putString(PARAM_IMEI, sb.toString());

            return sb.toString();
        } else {
            return imei;
        }
    }
}
