/*
 * Handles Baidu push callbacks and copies the binding state into the push contract. A successful
 * bind stores the channel and user ids as the Baidu token, and a successful unbind clears them
 * with nulls. Each write runs as a fire-and-forget subscription on the IO scheduler. The message,
 * notification and tag callbacks do nothing.
 */
package com.elvivik.socialcloud.sdk.push

import android.content.Context
import com.baidu.android.pushservice.PushMessageReceiver
import io.reactivex.rxjava3.schedulers.Schedulers

internal class AmityBaiduMessageReceiver : PushMessageReceiver() {
    override fun onBind(
        context: Context,
        errorCode: Int,
        appId: String,
        userId: String,
        channelId: String,
        requestId: String
    ) {
        // Only errorCode 0 is acted on; any other code returns without touching the stored token.
        if (errorCode != 0) return
        // channelId is passed as both the first and the third argument, with userId between them.
        // The subscription is not kept, so it cannot be disposed and runs until the write finishes
        // or fails.
        EkoPushContractWrapper.getInstance()
            .flatMapCompletable { wrapper ->
                wrapper.pushContract.updateBaiduToken(channelId, userId, channelId)
            }
            .subscribeOn(Schedulers.io())
            .doOnError { }
            .subscribe()
    }

    override fun onMessage(context: Context, message: String, customContentString: String) {
    }

    override fun onNotificationArrived(
        context: Context,
        title: String,
        description: String,
        customContentString: String
    ) {
    }

    override fun onNotificationClicked(
        context: Context,
        title: String,
        description: String,
        customContentString: String
    ) {
        // message handling is not required
    }

    override fun onUnbind(context: Context?, errorCode: Int, requestId: String?) {
        // This uses the same errorCode 0 check as onBind, and passing null for all three values
        // clears the token.
        if (errorCode != 0) return
        EkoPushContractWrapper.getInstance()
            .flatMapCompletable { wrapper ->
                wrapper.pushContract.updateBaiduToken(null, null, null)
            }
            .subscribeOn(Schedulers.io())
            .doOnError { }
            .subscribe()
    }

    override fun onSetTags(
        context: Context?, errorCode: Int, successTags: MutableList<String>?,
        failTags: MutableList<String>?, requestId: String?
    ) {
        // tag is not supported
    }

    override fun onDelTags(
        context: Context?,
        errorCode: Int,
        successTags: MutableList<String>,
        failTags: MutableList<String>,
        requestId: String?
    ) {
        // tag is not supported
    }

    override fun onListTags(
        context: Context?,
        errorCode: Int,
        tags: MutableList<String>?,
        requestId: String?
    ) {
        // tag is not supported
    }
}
