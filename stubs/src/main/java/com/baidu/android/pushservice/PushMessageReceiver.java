// Stand-in for the push SDK's PushMessageReceiver (outside product): the app's receiver of the
// push service's results; hands each PushManager.ACTION_RECEIVE broadcast to its callback.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PushManager.ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        int error = intent.getIntExtra("error_code", 0);
        String requestId = intent.getStringExtra("request_id");
        String method = String.valueOf(intent.getStringExtra("method"));
        if (method.equals("bind")) {
            onBind(context, error, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
                    intent.getStringExtra("channel_id"), requestId);
        } else if (method.equals("unbind")) {
            onUnbind(context, error, requestId);
        } else if (method.equals("set_tags")) {
            onSetTags(context, error, intent.getStringArrayListExtra("success_tags"),
                    intent.getStringArrayListExtra("fail_tags"), requestId);
        } else if (method.equals("del_tags")) {
            onDelTags(context, error, intent.getStringArrayListExtra("success_tags"),
                    intent.getStringArrayListExtra("fail_tags"), requestId);
        } else if (method.equals("list_tags")) {
            onListTags(context, error, intent.getStringArrayListExtra("tags"), requestId);
        }
    }

    public abstract void onBind(Context context, int errorCode, String appId, String userId, String channelId,
            String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
            String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
            String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
            String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description,
            String customContentString);
}
