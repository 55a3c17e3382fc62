package com.baidu.android.account;

import android.os.Bundle;

/**
 * Gets the result of the login screens: the token bundle (access_token, expires_in,
 * refresh_token, session_key, session_secret, uid, uname, activetoken), or onFail when the user
 * leaves without logging in.
 */
public interface AccountListener {
    void onComplete(Bundle result);

    void onFail();
}
