package com.baidu.android.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.android.account.ui.SampleLoginActivity;

/**
 * The login entry: keeps the caller's AccountListener, which the login screens report to, and
 * opens the login screen.
 */
public final class LoginProxy {

    private static final LoginProxy INSTANCE = new LoginProxy();

    private AccountListener mAccountListener;

    private LoginProxy() {
    }

    public static LoginProxy getInstance() {
        return INSTANCE;
    }

    public AccountListener getAccountListener() {
        return mAccountListener;
    }

    /**
     * Opens the login screen; extras (may be null) are passed on to it, e.g. "account",
     * "password", "phone", "type", "key_calling_pid".
     */
    public void login(Context context, Bundle extras, AccountListener listener) {
        mAccountListener = listener;
        Intent intent = new Intent(context, SampleLoginActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
