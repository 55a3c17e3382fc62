// Stand-in for the Baidu passport SDK (see SapiHelper): the signed-in session on this device.
package com.baidu.sapi2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class BDAccountManager {

    /** The SDK's settings; the one-key registration SMS goes to this number. */
    public static final class SapiContext {
        public String getFastRegSMSNumber() {
            return SapiHelper.FAST_REG_NUMBER;
        }
    }

    private static final BDAccountManager INSTANCE = new BDAccountManager();

    private final SapiContext mContext = new SapiContext();
    private String mBduss;
    private String mUsername;

    private BDAccountManager() {
    }

    public static BDAccountManager getInstance() {
        return INSTANCE;
    }

    public SapiContext getSapiContext() {
        return mContext;
    }

    synchronized void signIn(String bduss, String username) {
        mBduss = bduss;
        mUsername = username;
    }

    public synchronized boolean isLogin() {
        return mBduss != null;
    }

    /** "username" and "displayname" of the signed-in user; null when none. */
    public synchronized String getUserData(String key) {
        return "username".equals(key) || "displayname".equals(key) ? mUsername : null;
    }

    /** Hands the session's BDUSS (null when signed out) to the callback on the main thread. */
    public void getAuthTokenAsync(final ITokenCallback callback, Activity activity) {
        final String bduss;
        synchronized (this) {
            bduss = mBduss;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(bduss);
            }
        });
    }

    public synchronized void logout(boolean clearAccount) {
        mBduss = null;
        mUsername = null;
    }
}
