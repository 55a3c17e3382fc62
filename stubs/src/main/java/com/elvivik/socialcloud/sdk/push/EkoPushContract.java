// Stand-in for the SocialCloud SDK's push contract (outside product): what a push provider asks
// of the SDK core.
package com.elvivik.socialcloud.sdk.push;

import io.reactivex.Completable;
import io.reactivex.Observable;

public interface EkoPushContract {

    Completable insertBaiduApiKey(String apiKey);

    /** Whether the SDK has registered its push config; emits the current value, then each change. */
    Observable<Boolean> hasRegisteredConfig();

    Completable updateBaiduToken(String token, String userId, String channelId);
}
