// Stand-in for the SocialCloud SDK core's push contract holder (outside product): there while the
// SDK is initialised (PushInitProvider); keeps the API key, the registered-config switch and the
// push token in memory.
package com.elvivik.socialcloud.sdk.push;

import android.text.TextUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public final class EkoPushContractWrapper {

    private static volatile EkoPushContractWrapper instance;

    private final BehaviorSubject<Boolean> registered = BehaviorSubject.createDefault(false);
    private volatile String apiKey;
    private volatile String token;

    private final EkoPushContract contract = new EkoPushContract() {
        @Override
        public Completable insertBaiduApiKey(String key) {
            return Completable.fromAction(() -> {
                if (TextUtils.isEmpty(key)) {
                    throw new IllegalArgumentException("empty Baidu API key");
                }
                apiKey = key;
            });
        }

        @Override
        public Observable<Boolean> hasRegisteredConfig() {
            return registered;
        }

        @Override
        public Completable updateBaiduToken(String newToken, String userId, String channelId) {
            return Completable.fromAction(() -> token = newToken == null ? null
                    : newToken + " (user " + userId + ", channel " + channelId + ")");
        }
    };

    static void init() {
        instance = new EkoPushContractWrapper();
    }

    /** Null until the SDK is initialised. */
    public static EkoPushContractWrapper getInstance() {
        return instance;
    }

    public EkoPushContract getPushContract() {
        return contract;
    }

    /** The SDK's push config registration turning on or off. */
    public void setRegisteredConfig(boolean on) {
        registered.onNext(on);
    }

    public String getBaiduToken() {
        return token;
    }
}
