package com.vellelia.yeslibrary.baidupush;

import android.content.Context;
import android.content.IntentFilter;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.vellelia.yeslibrary.app.AppInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The plug-in's layer over the push SDK: binds with the app's API key (meta-data "api_key"), keeps
 * the bind state in PushCore, and hands the SDK's results to the waiting callbacks.
 */
public class PushHelper {
    private static PushCore core;
    private static Receiver receiver;
    private static final List<PushCallback<String>> bindCallbacks = new ArrayList<>();
    private static final List<PushCallback<List<String>>> listCallbacks = new ArrayList<>();

    public static synchronized PushCore getInstance(Context context) {
        if (core == null) {
            core = new PushCore();
        }
        return core;
    }

    public static void startPush(Context context, PushCallback<String> callback) {
        listen(context, bindCallbacks, callback);
        PushManager.startWork(context.getApplicationContext(), 0,
                AppInterface.getMetaStringValue(context, "api_key", ""));
    }

    public static void setTags(Context context, List<String> tags) {
        PushManager.setTags(context.getApplicationContext(), tags);
    }

    public static void deleteTags(Context context, List<String> tags) {
        PushManager.delTags(context.getApplicationContext(), tags);
    }

    public static void listTags(Context context, PushCallback<List<String>> callback) {
        listen(context, listCallbacks, callback);
        PushManager.listTags(context.getApplicationContext());
    }

    private static synchronized <T> void listen(Context context, List<PushCallback<T>> callbacks,
            PushCallback<T> callback) {
        if (receiver == null) {
            receiver = new Receiver();
            context.getApplicationContext().registerReceiver(receiver,
                    new IntentFilter(PushManager.ACTION_RECEIVE), Context.RECEIVER_NOT_EXPORTED);
        }
        callbacks.add(callback);
    }

    private static <T> void answer(List<PushCallback<T>> callbacks, int errorCode, T result, String call) {
        List<PushCallback<T>> waiting;
        synchronized (PushHelper.class) {
            waiting = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        Exception e = errorCode == 0 ? null : new Exception(call + " failed: error " + errorCode);
        for (PushCallback<T> callback : waiting) {
            callback.callback(errorCode == 0 ? result : null, e);
        }
    }

    static class Receiver extends PushMessageReceiver {
        @Override
        public void onBind(Context context, int errorCode, String appId, String userId, String channelId,
                String requestId) {
            if (errorCode == 0) {
                PushCore pushCore = getInstance(context);
                pushCore.channelId = channelId;
                pushCore.isbind = true;
            }
            answer(bindCallbacks, errorCode, channelId, "bind");
        }

        @Override
        public void onUnbind(Context context, int errorCode, String requestId) {
            if (errorCode == 0) {
                PushCore pushCore = getInstance(context);
                pushCore.isbind = false;
                pushCore.channelId = null;
            }
        }

        @Override
        public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
            answer(listCallbacks, errorCode, tags, "list tags");
        }

        @Override
        public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
                String requestId) {
        }

        @Override
        public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
                String requestId) {
        }

        @Override
        public void onMessage(Context context, String message, String customContentString) {
        }

        @Override
        public void onNotificationClicked(Context context, String title, String description,
                String customContentString) {
        }

        @Override
        public void onNotificationArrived(Context context, String title, String description,
                String customContentString) {
        }
    }
}
