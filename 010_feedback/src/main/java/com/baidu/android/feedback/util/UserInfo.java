package com.baidu.android.feedback.util;

import android.content.Context;

/**
 * User information, save to sharedPreference.
 */
public class UserInfo {

    private static final String PREFERENCE_KEY = "baidu_feedback_info";

    /**
     * Save userName to sp.
     */
    public static boolean setUserName(Context context, String userName) {
        return DeviceUtils.putPreference(context, PREFERENCE_KEY, "userName",
                userName);
    }

    /**
     * Return the userName stored in SP.
     */
    public static String getUserName(Context context) {
        return DeviceUtils.getPreference(context, PREFERENCE_KEY, "userName");
    }

    /**
     * Save apiKey to sp.
     */
    public static boolean setApiKey(Context context, String apiKey) {
        return DeviceUtils.putPreference(context, PREFERENCE_KEY, "apiKey",
                apiKey);
    }

    /**
     * Save userContact to sp.
     */
    public static boolean setUserContact(Context context, String userContact) {
        return DeviceUtils.putPreference(context, PREFERENCE_KEY,
                "userContact", userContact);
    }

    /**
     * Return the userContact stored in SP.
     */
    public static String getUserContact(Context context) {
        return DeviceUtils.getPreference(context, PREFERENCE_KEY, "userContact");
    }

    /**
     * Save userId to sp.
     */
    public static boolean setUserId(Context context, String userId) {
        return DeviceUtils.putPreference(context, PREFERENCE_KEY, "userId",
                userId);
    }

    /**
     * Return the userId stored in SP.
     */
    public static String getUserId(Context context) {
        return DeviceUtils.getPreference(context, PREFERENCE_KEY, "userId");
    }

    /**
     * Save channelId to sp.
     */
    public static boolean setChannelId(Context context, String channelId) {
        return DeviceUtils.putPreference(context, PREFERENCE_KEY, "channelId",
                channelId);
    }

    /**
     * Return the channelId stored in SP.
     */
    public static String getChannelId(Context context) {
        return DeviceUtils.getPreference(context, PREFERENCE_KEY, "channelId");
    }
}
