// Stand-in for the Brinetec pay plug-in core (outside product): its settings (prefs
// "brinetec_plugin"): the config values and the key that the plug-in server sends, and the server
// domains, tried in turn.
package com.brinetec.android.plugin.config;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class PluginConfig {
    private static final String[] DOMAINS = {"http://plugin.brinetec.stub/", "http://plugin2.brinetec.stub/"};
    private static int domain;
    private static SharedPreferences prefs;

    private PluginConfig() {
    }

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("brinetec_plugin", Context.MODE_PRIVATE);
    }

    public static String getBaseUrl() {
        return DOMAINS[domain];
    }

    /** Moves on to the next domain; false when there is none left. */
    public static boolean switchDomain() {
        if (domain + 1 >= DOMAINS.length) {
            return false;
        }
        domain++;
        return true;
    }

    public static void updateConfig(JSONObject pkg) throws JSONException {
        JSONObject config = pkg.getJSONObject("config");
        SharedPreferences.Editor edit = prefs.edit();
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String k = keys.next();
            edit.putString(k, config.getString(k));
        }
        edit.apply();
    }

    public static void updateKeys(JSONObject pkg, Context context) throws JSONException {
        prefs.edit().putString("key", pkg.getString("key")).apply();
    }

    public static String getValue(String name) {
        return prefs == null ? null : prefs.getString(name, null);
    }
}
