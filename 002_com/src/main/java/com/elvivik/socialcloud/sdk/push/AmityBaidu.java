/*
 * Connects Baidu push to the SDK. setup stores the API key in the shared push contract, then
 * follows the registered flag to start or stop Baidu push work. Instances come only from create,
 * and its context is used for every PushManager call.
 */
package com.elvivik.socialcloud.sdk.push;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elvivik.socialcloud.sdk.log.AmityLog;
import com.baidu.android.pushservice.PushManager;

import io.reactivex.Completable;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.schedulers.Schedulers;

public class AmityBaidu implements PushService {

    private final String TAG = getClass().getName();

    private final Context context;

    /**
     * Holds the one live watch on the registered flag. Setting a new subscription disposes the
     * previous one, so repeated setup calls leave a single watcher.
     */
    private final SerialDisposable registrationWatch = new SerialDisposable();

    private AmityBaidu(Context context) {
        this.context = context;
    }

    @Override
    public Completable setup(@NonNull String apiKey) {
        if (!PushInitProvider.isInitialized()) {
            // Completable.never neither completes nor errors, so a caller waiting on setup before
            // initialization keeps waiting and sees no failure.
            return Completable.never();
        }

        EkoPushContract pushContract = EkoPushContractWrapper.getInstance().getPushContract();
        // The registration watch starts only after the API key is stored, and runs on its own
        // subscription, which replaces any earlier one.
        return pushContract.insertBaiduApiKey(apiKey)
                .doOnComplete(() -> registrationWatch.set(pushContract.hasRegisteredConfig()
                        .skipWhile(registered -> !registered)
                        .doOnNext(registered -> {
                                    // skipWhile drops leading false values, so stopWork can only
                                    // follow a true. For the sequence false, true, false, the
                                    // watch calls startWork once and then stopWork once.
                                    if (registered) {
                                        AmityLog.INSTANCE.tag(TAG).i("baidu startWork");
                                        // 0: bind with the API key
                                        PushManager.startWork(context, 0, apiKey);
                                    } else {
                                        AmityLog.INSTANCE.tag(TAG).i("baidu stopWork");
                                        PushManager.stopWork(context);
                                    }
                                }
                        )
                        .subscribe(registered -> { }, error -> AmityLog.INSTANCE.tag(TAG)
                                .i("baidu registration watch error: " + error.getMessage()))
                ))
                .subscribeOn(Schedulers.io());
    }

    public static AmityBaidu create(Context context) {
        return new AmityBaidu(context);
    }
}
