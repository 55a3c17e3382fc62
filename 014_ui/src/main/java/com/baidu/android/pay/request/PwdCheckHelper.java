package com.baidu.android.pay.request;

import android.app.Activity;

import com.baidu.android.pay.BaiduPayDelegate;

import java.util.HashMap;
import java.util.Map;

/** Has the payment server check the pay password; the content of a good answer is the pay pass. */
public class PwdCheckHelper {

    private final Activity activity;

    public PwdCheckHelper(Activity activity) {
        this.activity = activity;
    }

    /** pwd is PasswordUtil.handlePwd of the typed password and the seed; seed is the seed encrypted. */
    public void checkPwd(String pwd, String key, String seed, BaiduPayDelegate delegate) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pwd", pwd);
        params.put("key", key);
        params.put("seed", seed);
        PayRequest.post(PwdCheckHelper.class, activity, "checkpwd", params, String.class, delegate);
    }
}
