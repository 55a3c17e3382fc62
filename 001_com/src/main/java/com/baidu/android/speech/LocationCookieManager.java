/*
 * Turns a Location into URL-encoded JSON and stores it as a cookie through the WebView
 * CookieManager, then flushes it with CookieSyncManager. One process-wide instance, created lazily
 * from the application context, is reached through getInstance. SpeechParameters calls
 * syncLocation once during initialize and again on each later setLocation. buildLocationJson
 * gathers the fields, formatCoordinate rounds the coordinates and urlEncode makes the text
 * cookie-safe.
 */
package com.baidu.android.speech;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationCookieManager {
    private static LocationCookieManager instance;

    /**
     * Keeps the application context rather than the one passed in, so the singleton holds no
     * shorter-lived context; later calls ignore their argument.
     */
    public synchronized static LocationCookieManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocationCookieManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A JSONException is logged and whatever was put so far is still encoded. org.json drops a key
     * whose value is null, so an unset city leaves no city entry; t is the send time in
     * milliseconds and tp is the literal gl.
     */
    private static String buildLocationJson(Location location) {
        JSONObject json = new JSONObject();
        try {
            // crd: longitude_latitude_radius, coordinates rounded to six decimals
            String crd = formatCoordinate(location.getLongitude()) + '_' + formatCoordinate(location.getLatitude()) + '_' + location.getRadius();
            json.put("crd", crd);
            json.put("cc", location.getCityCode());
            json.put("city", location.getCity());
            json.put("dist", location.getDistrict());
            json.put("street", location.getStreet());
            json.put("addr", location.getAddressStr());
            json.put("t", System.currentTimeMillis() + "");
            json.put("tp", "gl");
        } catch (JSONException e) {
            Log.w("LocationSyncManager", "location2String warn", e);
        }
        return urlEncode(json.toString());
    }

    /**
     * new BigDecimal(double) takes the exact binary value, so 116.4 (stored as a value slightly
     * off 116.4) rounds half-up to "116.400000", and toString keeps all six decimals. A NaN or
     * infinite input throws NumberFormatException.
     */
    private static String formatCoordinate(double coordinate) {
        BigDecimal bg = new BigDecimal(coordinate);
        bg = bg.setScale(6, BigDecimal.ROUND_HALF_UP);
        return bg.toString();
    }

    /**
     * URLEncoder does form encoding, so the replacements turn + into %20 and put ( ) ' ! ~ back
     * unescaped; e.g. {"city":"a b"} becomes %7B%22city%22%3A%22a%20b%22%7D. If UTF-8 is
     * unsupported, the raw text is returned.
     */
    private static String urlEncode(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8").replaceAll("\\%28", "(").replaceAll("\\%29", ")").replaceAll("\\+", "%20")
                    .replaceAll("\\%27", "'").replaceAll("\\%21", "!").replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException e) {
        }
        return url;
    }

    private Context context;

    private LocationCookieManager(Context context) {
        this.context = context;
    }

    /**
     * Builds a "name=value;domain=...;path=/;max-age=...;" string, stores it for the fixed site
     * address and flushes it. Being synchronized keeps concurrent updates from interleaving.
     */
    public synchronized void syncLocation(Location location) {
        final String LOCATION_KEY = "H_LOC_APP";
        final String LOCATION_VALUE = buildLocationJson(location);
        final String LOCATION_DOMAIN = ".vendor.example";
        // max-age is in seconds: 31449600 / 86400 = 364 days.
        final long MAX_AGE = 31449600L;// 1年

        final String PATH = "/";
        final String WEB_ADDR = "www.vendor.example";

        // createInstance runs before CookieManager.getInstance, which is the order older platform
        // releases require; sync then writes the cookie to storage.
        CookieSyncManager csm = CookieSyncManager.createInstance(context);
        CookieManager cm = CookieManager.getInstance();

        StringBuilder builder = new StringBuilder();
        builder.append(LOCATION_KEY).append("=").append(LOCATION_VALUE);
        builder.append(";");
        builder.append("domain=").append(LOCATION_DOMAIN).append(";");
        builder.append("path=").append(PATH).append(";");
        builder.append("max-age=").append(MAX_AGE).append(";");
        String cookieString = builder.toString();
        cm.setCookie(WEB_ADDR, cookieString);
        csm.sync();
    }
}
