package com.baidu.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** The phone's kind, id, model and system version, for the usage logs. */
public class DeviceUtil {

    private final Context mContext;

    public DeviceUtil(Context context) {
        mContext = context;
    }

    /** "GSM", "CDMA" or "NONE". */
    public String getPhoneType() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int type = tm == null ? TelephonyManager.PHONE_TYPE_NONE : tm.getPhoneType();
        if (type == TelephonyManager.PHONE_TYPE_GSM) {
            return "GSM";
        }
        return type == TelephonyManager.PHONE_TYPE_CDMA ? "CDMA" : "NONE";
    }

    /** The Android id (the IMEI is not readable by apps since API 29). */
    public String getDeviceId() {
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getPhoneVersion() {
        return Build.MODEL;
    }

    public static String getSdkVersion() {
        return Build.VERSION.RELEASE;
    }
}
