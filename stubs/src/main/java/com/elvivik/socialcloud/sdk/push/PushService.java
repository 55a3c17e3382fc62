// Stand-in for the SocialCloud SDK's push service type (outside product): a push provider that
// the SDK sets up with its API key.
package com.elvivik.socialcloud.sdk.push;

import io.reactivex.Completable;

public interface PushService {

    Completable setup(String apiKey);
}
