/*
 * Receives Baidu push callbacks and copies the binding result into the shared push contract. A
 * successful bind stores the Baidu identifiers, and a successful unbind clears them. The tag,
 * message and notification callbacks do nothing. Each update runs on the io scheduler and is not
 * awaited.
 */
package com.elvivik.socialcloud.sdk.push;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AmityBaiduMessageReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {
        // A nonzero code means the bind failed, so returning here leaves any stored token
        // unchanged.
        if (errorCode != 0) {
            return;
        }
        // Checking the wrapper for null skips the update instead of throwing when no instance is
        // present.
        if (EkoPushContractWrapper.getInstance() != null) {
            EkoPushContractWrapper.getInstance().getPushContract().updateBaiduToken(channelId, userId, channelId)
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        if (errorCode == 0 && EkoPushContractWrapper.getInstance() != null) {
            // Passing null for all three values clears the stored Baidu token once the unbind has
            // succeeded.
            EkoPushContractWrapper.getInstance().getPushContract().updateBaiduToken(null, null, null)
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {

    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {

    }

    @Override
    public void onListTags(Context context, int errorCode, List tags, String requestId) {

    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {

    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {

    }

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {

    }
}
