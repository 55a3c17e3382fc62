package com.baidu.android.account.util;

import android.content.Context;

/**
 * The user's credentials for the pay server: the token sent in the login cookie (type 0 BDUSS,
 * 1 access_token, -1 none) and the "token" the server hands back.
 */
public final class Account {

    public static final int TOKEN_NONE = -1;
    public static final int TOKEN_BDUSS = 0;
    public static final int TOKEN_ACCESS_TOKEN = 1;

    private static Account sInstance;

    private int mTokenType = TOKEN_NONE;
    private String mTokenValue;
    private String mBfbToken;

    private Account() {
    }

    public static synchronized Account getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Account();
        }
        return sInstance;
    }

    /** As getInstance(context); a non-null bduss is saved as the login token. */
    public static Account getInstance(Context context, String bduss) {
        Account account = getInstance(context);
        if (bduss != null) {
            account.saveBduss(bduss);
        }
        return account;
    }

    public synchronized int getTokenType() {
        return mTokenType;
    }

    public synchronized String getTokenValue() {
        return mTokenValue;
    }

    public synchronized String getBfbToken() {
        return mBfbToken;
    }

    public synchronized void setBfbToken(String token) {
        mBfbToken = token;
    }

    public synchronized void saveBduss(String bduss) {
        mTokenType = TOKEN_BDUSS;
        mTokenValue = bduss;
    }
}
