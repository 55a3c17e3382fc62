// Stand-in for the push SDK's PushManager (outside product). There is no push server: binding
// gives the app a channel id (made once on this device) and a user id for its API key, tags are
// kept per app on this device, and each result reaches the app's PushMessageReceivers by a
// broadcast (ACTION_RECEIVE), as the push service delivers them. startWork and stopWork switch
// push on and off in PushStateStore. Error codes: ERROR_NO_API_KEY, ERROR_NOT_BOUND.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class PushManager {

    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final int ERROR_NO_API_KEY = 10001;
    public static final int ERROR_NOT_BOUND = 10002;

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        if (TextUtils.isEmpty(apiKey)) {
            send(context, result("bind", ERROR_NO_API_KEY));
            return;
        }
        PushStateStore.setPushEnabled(context, true);
        SharedPreferences prefs = prefs(context);
        String channelId = prefs.getString("channel_id", null);
        if (channelId == null) {
            channelId = String.valueOf(Math.abs(new SecureRandom().nextLong()));
        }
        String userId = String.valueOf(Math.abs((apiKey + channelId).hashCode()));
        prefs.edit().putString("channel_id", channelId).putString("user_id", userId).putBoolean("bound", true).commit();
        send(context, result("bind", 0).putExtra("app_id", String.valueOf(Math.abs(apiKey.hashCode())))
                .putExtra("user_id", userId).putExtra("channel_id", channelId));
    }

    public static void stopWork(Context context) {
        PushStateStore.setPushEnabled(context, false);
        prefs(context).edit().putBoolean("bound", false).commit();
        send(context, result("unbind", 0));
    }

    public static void setTags(Context context, List<String> tags) {
        changeTags(context, "set_tags", tags, true);
    }

    public static void delTags(Context context, List<String> tags) {
        changeTags(context, "del_tags", tags, false);
    }

    public static void listTags(Context context) {
        boolean bound = prefs(context).getBoolean("bound", false);
        send(context, result("list_tags", bound ? 0 : ERROR_NOT_BOUND)
                .putStringArrayListExtra("tags", new ArrayList<>(bound ? tags(context) : new HashSet<>())));
    }

    private static synchronized void changeTags(Context context, String method, List<String> tags, boolean add) {
        ArrayList<String> done = new ArrayList<>();
        ArrayList<String> failed = new ArrayList<>();
        boolean bound = prefs(context).getBoolean("bound", false);
        Set<String> stored = tags(context);
        for (String tag : tags) {
            boolean ok = bound && !TextUtils.isEmpty(tag);
            if (ok && add) {
                stored.add(tag);
            } else if (ok) {
                ok = stored.remove(tag);
            }
            (ok ? done : failed).add(tag);
        }
        prefs(context).edit().putStringSet("tags", stored).commit();
        send(context, result(method, bound ? 0 : ERROR_NOT_BOUND)
                .putStringArrayListExtra("success_tags", done).putStringArrayListExtra("fail_tags", failed));
    }

    private static Set<String> tags(Context context) {
        return new HashSet<>(prefs(context).getStringSet("tags", new HashSet<>()));
    }

    private static Intent result(String method, int errorCode) {
        return new Intent(ACTION_RECEIVE).putExtra("method", method).putExtra("error_code", errorCode)
                .putExtra("request_id", UUID.randomUUID().toString());
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
    }
}
