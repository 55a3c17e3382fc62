// Stand-in for the Baidu MTJ statistics SDK: not that SDK. It sends nothing; it writes each
// page and event call to the log under "StatSDKService".
package com.baidu.mtjstatsdk;

import android.content.Context;
import android.util.Log;

public final class StatSDKService {

    private static final String TAG = "StatSDKService";

    private StatSDKService() {
    }

    public static void setAppChannel(Context context, String channel, boolean withVersion, String appKey) {
        Log.d(TAG, "channel " + channel);
    }

    public static void onResume(Context context, String appKey) {
        Log.d(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context, String appKey) {
        Log.d(TAG, "pause " + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId, String label, String appKey) {
        Log.d(TAG, "event " + eventId + " " + label);
    }

    public static void onEventDuration(Context context, String eventId, String label, long millis, String appKey) {
        Log.d(TAG, "event " + eventId + " " + label + " " + millis + " ms");
    }

    public static void onEventStart(Context context, String eventId, String label, String appKey) {
        Log.d(TAG, "start " + eventId + " " + label);
    }

    public static void onEventEnd(Context context, String eventId, String label, String appKey) {
        Log.d(TAG, "end " + eventId + " " + label);
    }
}
