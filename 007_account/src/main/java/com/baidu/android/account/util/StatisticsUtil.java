/*
 * Wraps the StatSDKService analytics SDK in static calls that tolerate bad input, so callers can
 * report page durations, one-off events, timed events and start/end event pairs without handling
 * SDK errors. Each reporting method returns early on a null context, and the event methods also
 * return early on an empty event id. They turn a null label into an empty string, forward to
 * StatSDKService with the same key string, and swallow any exception. initMTJForOnce sets the SDK
 * channel once, tracked by a static flag. getNetName and getGroupStr build label strings: the
 * active network name, and an underscore-joined list that ends in a timestamp.
 */
package com.baidu.android.account.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.baidu.mtjstatsdk.StatSDKService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description mtj 代码封装
 */
public class StatisticsUtil {

    /**
     * Set to true before the SDK call, so a setAppChannel that throws is not retried on later
     * calls.
     */
    private static boolean  hasInitMtj   = false;

    /**
     * Event id strings for the login, one-key and SMS flows, passed as event_id to the onEvent
     * family exactly as written here.
     */
    public static String EVENT_ENTER_SECONDLOGIN = "event_enter_secondlogin";
    public static String EVENT_SECONDLOGIN_SUCCESS = "event_secondlogin_success";
    public static String EVENT_SECONDLOGIN_FAIL = "event_secondlogin_fail";
    public static String  EVENT_SECONDLOGIN_SWITCH = "event_secondlogin_switch";
    public static String  EVENT_ENTER_FIRSTLOGIN = "event_enter_firstlogin";
    public static String  EVENT_CLICK_LOGIN = "event_click_login";
    public static String  EVENT_CLICK_ONEKEY = "event_click_onekey";
    public static String  EVENT_CLICK_SMSLOGIN  = "event_click_smslogin";
    public static String  EVENT_LOGIN_SUCCESS = "event_login_success";
    public static String EVENT_LOGIN_FAIL = "event_login_fail";
    public static String  EVENT_ONEKEY_SUCCESS = "event_onekey_success";
    public static String  EVENT_ONEKEY_FAIL = "event_onekey_fail";
    public static String  EVENT_ENTER_SMSLOGIN = "event_enter_smslogin";
    public static String  EVENT_CLICK_SMSCODE = "event_click_smscode";
    public static String  EVENT_GETSMSCODE_SUCCESS = "event_getsmscode_success";
    public static String EVENT_GETSMSCODE_FAIL = "event_getsmscode_fail";
    public static String   EVENT_CLICK_SMSREG = "event_click_smsreg";
    public static String  EVENT_SMSREG_SUCCESS = "event_smsreg_success";
    public static String  EVENT_SMSREG_FAIL = "event_smsreg_fail";

    public static String  START_LOGIN = "start_login";

    public static void initMTJForOnce(Context aContext) {

        // A null context returns before the flag is touched, so a later call with a real context
        // still initializes the SDK.
        if (aContext == null) {
            return;
        }

        try {
            if (!hasInitMtj) {
                hasInitMtj = true;
                StatSDKService.setAppChannel(aContext, "login", true,
                        "YOUR_MTJ_APP_KEY");
            }
        } catch (Exception e) {
        }
    }

    // 需要在每个需要统计时长的activity 调用
    public static void onResume(Context aContext, String aId) {
        if (aContext == null) {
            return;
        }

        try {
            StatSDKService.onResume(aContext, "YOUR_MTJ_APP_KEY");
        } catch (Exception e) {
        }
    }

    // 需要在每个需要统计时长的activity 调用
    public static void onPause(Context aContext, String aId) {
        if (aContext == null) {
            return;
        }

        try {
            StatSDKService.onPause(aContext, "YOUR_MTJ_APP_KEY");
        } catch (Exception e) {
        }
    }

    /**
     * Shorthand for the three-argument form with an empty label; the two-argument overloads below
     * follow the same pattern.
     */
    public static void onEvent(Context aContext, String event_id) {
        onEvent(aContext, event_id, "");
    }

    public static void onEvent(Context aContext, String event_id, String label) {

        if (aContext == null) {
            return;
        }

        // A null or empty id ends the call without reporting anything, so onEvent(ctx, "") sends
        // nothing.
        if (TextUtils.isEmpty(event_id)) {
            return;
        }
        // Normalizing to "" means the SDK is never handed a null label from here.
        if (label == null) {
            label = "";
        }
        try {
            StatSDKService.onEvent(aContext, event_id, label, "YOUR_MTJ_APP_KEY");
        } catch (Exception e) {
        }
    }

    public static void onEvent(Context aContext, String event_id, int diration) {
        onEvent(aContext, event_id, "", diration);
    }

    /**
     * Despite the onEvent name, this records a duration event through
     * StatSDKService.onEventDuration, the same SDK method the onEventDuration overloads call, but
     * it takes an int duration.
     */
    public static void onEvent(Context aContext, String event_id, String label, int duration) {

        if (aContext == null) {
            return;
        }

        if (TextUtils.isEmpty(event_id)) {
            return;
        }
        if (label == null) {
            label = "";
        }
        try {
            StatSDKService.onEventDuration(aContext, event_id, label, duration,
                    "YOUR_MTJ_APP_KEY");
        } catch (Exception e) {
        }
    }

    public static void onEventDuration(Context aContext, String event_id, long duration) {
        onEventDuration(aContext, event_id, "", duration);
    }

    public static void onEventDuration(Context aContext, String event_id, String label,
            long duration) {

        if (aContext == null) {
            return;
        }

        if (TextUtils.isEmpty(event_id)) {
            return;
        }
        if (label == null) {
            label = "";
        }
        try {
            StatSDKService.onEventDuration(aContext, event_id, label, duration,
                    "YOUR_MTJ_APP_KEY");
        } catch (Exception e) {
        }
    }

    /**
     * Pairs with onEventEnd: call both with the same id and label to mark the start and end of one
     * timed event.
     */
    public static void onEventStart(Context context, String id) {
        onEventStart(context, id, "");
    }

    // 事件开始统计
    public static void onEventStart(Context aContext, String id, String label) {

        if (aContext == null) {
            return;
        }

        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (label == null) {
            label = "";
        }
        try {
            StatSDKService
                    .onEventStart(aContext, id, label, "YOUR_MTJ_APP_KEY");
        } catch (Exception e) {
        }
    }

    public static void onEventEnd(Context context, String id) {
        onEventEnd(context, id, "");
    }

    // 事件结束统计
    public static void onEventEnd(Context aContext, String id, String label) {

        if (aContext == null) {
            return;
        }

        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (label == null) {
            label = "";
        }
        try {
            StatSDKService.onEventEnd(aContext, id, label, "YOUR_MTJ_APP_KEY");
        } catch (Exception e) {
        }
    }

    /**
     * 获取当前网络类型
     */
    @SuppressLint("DefaultLocale")
	public static final String getNetName(Context context){
    	// Unlike the reporting methods, this needs a non-null context. It returns "wifi" for Wi-Fi
    	// and, for other active networks, the lower-cased extra info (the APN name on mobile
    	// data). It returns "" when there is no connectivity service, no active network, or a null
    	// type name or extra info.
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if(cm != null) {
    		NetworkInfo info = cm.getActiveNetworkInfo();
    		if(info!=null){
    			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
    				return "wifi";
    			}else {
    				String name = info.getTypeName();
    				if(name==null){
    					return "";
    				}
    				String extra = info.getExtraInfo();
    				if(extra==null){
    					return "";
    				}
    				// Lower-cased with the default locale, which is what the DefaultLocale
    				// suppression above covers.
    				return extra.toLowerCase();
    			}
    		}
    	}
    	return "";
    }

    /**
     * Appends "_" after every value and then the current time, so ("a", null, "b") yields "a__b_"
     * followed by the 14-digit getTime stamp; null or empty entries contribute only their
     * separator.
     */
    public static final String getGroupStr(String... aValue) {
        // A null array returns "" with no timestamp, whereas a call with no arguments passes an
        // empty array and returns just the timestamp.
        if(aValue==null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        final String tmp = "_";
        for(int i = 0;i < aValue.length;i++) {
            if(!TextUtils.isEmpty(aValue[i])) {
                sb.append(aValue[i]);
            }else {
                sb.append("");
            }
            sb.append(tmp);
        }
        sb.append(getTime());
        return sb.toString();
    }

    @SuppressLint("SimpleDateFormat")
	public static final String getTime() {
        final Date now = new Date(); // 设置时间
        // A fresh formatter per call keeps it local to the calling thread, since SimpleDateFormat
        // is not thread-safe; the pattern gives 14 digits from year to second in the default time
        // zone.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); // 设置时间格式
        return dateFormat.format(now);

    }
}
