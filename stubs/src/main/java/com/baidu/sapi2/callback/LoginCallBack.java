// Stand-in for the Baidu passport SDK (see SapiHelper): the result of a login, for a screen.
package com.baidu.sapi2.callback;

import android.app.Activity;

import com.baidu.sapi2.SapiCallBack;

public abstract class LoginCallBack implements SapiCallBack {

    protected final Activity mActivity;

    public LoginCallBack(Activity activity) {
        mActivity = activity;
    }
}
