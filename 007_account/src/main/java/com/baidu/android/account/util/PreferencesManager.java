/*
 * Wraps the shared preferences file _pay.preferences behind a lazily created singleton. It stores
 * the current user name, a per-user repaired flag and arbitrary string values. Every write uses
 * commit, so the value is on disk when the call returns.
 */
package com.baidu.android.account.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesManager {

    /**
     * Static, and filled from the context of the first caller; contexts passed on later calls are
     * ignored.
     */
    private static SharedPreferences mPreferences;
    private static volatile PreferencesManager mInstance;

    public static final String IMEI = "imei";

    private PreferencesManager(Context context) {
        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences("_pay.preferences", Context.MODE_PRIVATE);
        }

    }

    private static Object mObj = new Object();

    /**
     * Double-checked locking on mObj; because mInstance is volatile, the unlocked first check sees
     * a fully built instance.
     */
    public static PreferencesManager getPreferencesManager(Context context) {
        if (mInstance == null) {
            synchronized (mObj) {
                if (mInstance == null) {
                    mInstance = new PreferencesManager(context);
                }
            }

        }
        return mInstance;
    }

    /**
     * The key ends with the stored user name, so the flag is kept per user: for user name abc the
     * key ends in account_abc. Call setUserName first; with no user stored, the key ends in
     * account_ and is shared by every call made without a name.
     */
    public void setRepaired(boolean isrepired) {

        mPreferences.edit().putBoolean("com.baidu.android.pay.preferences.account_" + getUserName(), isrepired)
                .commit();

    }

    public boolean isRepaired() {
        return mPreferences.getBoolean("com.baidu.android.pay.preferences.account_" + getUserName(), false);
    }

    public void setUserName(String userName) {
        mPreferences.edit().putString("key_user_name", userName).commit();
    }

    public String getUserName() {
        return mPreferences.getString("key_user_name", "");
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    /**
     * A missing key reads as an empty string here and as 0 in getInt, so absence cannot be told
     * apart from those values.
     */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

}
