/*
 * Builds and dispatches the feedback requests. Each public entry point checks for a context and a
 * live network, then starts a thread running a RequestRunnable. That runnable calls back into the
 * add*Params methods and isCmwap of this manager to fill its POST form. All three request kinds
 * share the auth fields from addAuthParams, which read the cuid and apiKey stored by setApiKey, so
 * setApiKey is expected before any send. Without a network the callback gets -1 and null at once
 * on the caller's thread; otherwise results arrive on the worker thread.
 */
package com.baidu.android.feedback.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.android.bbalbs.common.security.MD5Util;
import com.baidu.android.feedback.util.DeviceUtils;
import com.baidu.android.feedback.util.UserInfo;
import com.baidu.android.utils.stat.AsrUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 *  Feedback http request manager
 */
public class RequestManager {
    protected static final String TAG = RequestManager.class
            .getSimpleName();

    /**
     * Sent as the apikey form field; stays null until setApiKey runs.
     */
    private String apiKey;

    private static RequestManager instance;

    private Context context;

    /**
     * Static, so every instance shares the value read by the latest setApiKey call.
     */
    private static String cuid;

    public RequestManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two threads cannot each create an instance; the context from the first call
     * is kept and later context arguments are ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (null == instance) {
            instance = new RequestManager(context);
        }

        return instance;
    }

    public void setApiKey(String apiKey) {
        cuid = AsrUtils.getCuid(context);
        this.apiKey = apiKey;
    }

    public void sendMessage(String msgContent, ResponseCallback callback) {
        // Throws IllegalArgumentException when there is no context; the apiKey is not checked
        // here.
        checkInitialized();

        if (!DeviceUtils.isNetworkAvailable(context)) {
            if (null != callback) {
                callback.onResult(-1, null);
            }
        } else {
            // request type 0: send message
            startRequest(0, msgContent, callback);
        }
    }

    /**
     * beginId, toBefore and limit pass straight through to the begin_id, to_before and limit
     * fields built in addFetchParams.
     */
    public void fetchMessages(int beginId, boolean toBefore,
            int limit, ResponseCallback callback) {
        checkInitialized();

        if (!DeviceUtils.isNetworkAvailable(context)) {
            if (null != callback) {
                callback.onResult(-1, null);
            }
        } else {
            // request type 1: fetch messages
            startRequest(1, "", beginId,
                    toBefore, limit, callback);
        }
    }

    public void sendInfo(ResponseCallback callback) {
        checkInitialized();

        if (!DeviceUtils.isNetworkAvailable(context)) {
            if (null != callback) {
                callback.onResult(-1, null);
            }
        } else
            // request type 2: set device and user info
            startRequest(2, callback);
    }

    private void startRequest(int type, String msgContent, ResponseCallback callback) {
        // The -1, false and -1 fill the fetch-only fields, which RequestRunnable reads only for
        // type 1.
        startRequest(type, msgContent, -1, false, -1, callback);
    }

    private void startRequest(int type, ResponseCallback callback) {
        startRequest(type, "", -1, false, -1, callback);
    }

    private void startRequest(int type, String msgContent, int beginId,
            boolean toBefore, int limit, ResponseCallback callback) {
        // Each call starts its own thread, so concurrent requests run in parallel and their
        // callbacks may arrive in any order.
        new Thread(new RequestRunnable(this, type, beginId, toBefore,
                limit, msgContent, callback)).start();
    }

    private void checkInitialized() {
        if (null == context) {
            throw new IllegalArgumentException(
                    "RequestManager not Initialization!!!");
        }
    }

    /**
     * Optional user fields are added only when non-empty; the preference getters return "" for a
     * key never saved, so unset fields are left out rather than sent blank.
     */
    void addInfoParams(List params, long timestamp) {
        addAuthParams(params, timestamp);
        params.add(new BasicNameValuePair("device_name", Build.MANUFACTURER));
        params.add(new BasicNameValuePair("device_version", Build.MODEL));
        params.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("app_version",
                DeviceUtils.getAppVersionName(context)));
        params.add(new BasicNameValuePair("resolution_ratio",
                DeviceUtils.getScreenResolution(context)));

        String userName = UserInfo.getUserName(context);
        if (!TextUtils.isEmpty(userName)) {
            params.add(new BasicNameValuePair("user_name", userName));
        }

        String userContact = UserInfo.getUserContact(context);
        if (!TextUtils.isEmpty(userContact)) {
            params.add(new BasicNameValuePair("user_contact", userContact));
        }

        String userId = UserInfo.getUserId(context);
        if (!TextUtils.isEmpty(userId)) {
            params.add(new BasicNameValuePair("userid", userId));
        }

        String channelId = UserInfo.getChannelId(context);
        if (!TextUtils.isEmpty(channelId)) {
            params.add(new BasicNameValuePair("channelid", channelId));
        }
    }

    void addMessageParams(List params, long timestamp,
            String msgContent) {
        addAuthParams(params, timestamp);
        params.add(new BasicNameValuePair("msg_content", msgContent));
    }

    /**
     * Example: beginId 42, toBefore true and limit 20 add begin_id=42, to_before=1 and limit=20
     * after the auth fields.
     */
    final void addFetchParams(List params, long timestamp,
            long beginId, boolean toBefore, int limit) {
        addAuthParams(params, timestamp);
        params.add(new BasicNameValuePair("begin_id", beginId + ""));
        params.add(new BasicNameValuePair("to_before", toBefore ? "1" : "0"));
        params.add(new BasicNameValuePair("limit", limit + ""));
    }

    private void addAuthParams(List params, long timestamp) {
        params.add(new BasicNameValuePair("timestamp", timestamp + ""));
        // expires is timestamp plus 600 in the same units; 1000 gives 1600. UrlBuilder puts the
        // same pair in the query string from the same timestamp, so both agree.
        params.add(new BasicNameValuePair("expires", (timestamp + 600) + ""));
        params.add(new BasicNameValuePair("cuid", cuid));
        params.add(new BasicNameValuePair("apikey", this.apiKey));
        params.add(new BasicNameValuePair("device_type", "3"));
        params.add(new BasicNameValuePair("v", "1"));
        try {
            // vcode is the MD5 of the URL-encoded timestamp followed by a fixed suffix, so it
            // changes with every request; if encoding fails the field is left out, though every
            // Java platform must support UTF-8.
            String signStr = MD5Util.toMd5(
                    URLEncoder.encode(timestamp + "bccs", "UTF-8").getBytes(),
                    false);
            params.add(new BasicNameValuePair("vcode", signStr));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    final boolean isCmwap() {
        String extraInfo = getNetworkExtraInfo(context);
        // Exact, case-sensitive match on "cmwap"; null extra info, as with no active network,
        // gives false.
        return null != extraInfo && extraInfo.equals("cmwap") ? true : false;
    }

    private String getNetworkExtraInfo(Context context) {
        String extraInfo = null;

        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network the result is null; the connectivity manager itself is not
        // null-checked here.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (null != info) {
            extraInfo = info.getExtraInfo();
        }

        return extraInfo;
    }
}
