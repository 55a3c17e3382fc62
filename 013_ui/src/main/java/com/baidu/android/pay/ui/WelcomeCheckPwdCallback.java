package com.baidu.android.pay.ui;

import com.baidu.android.pay.BaiduPayDelegate;

/** The password check on entry: a right password opens the pay screen, a wrong one says so. */
final class WelcomeCheckPwdCallback implements BaiduPayDelegate {

    final WelcomeCheckPwdListener listener;

    WelcomeCheckPwdCallback(WelcomeCheckPwdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onHandleResult(Class<?> activityClass, Class<?> viewCtler, int statusCode, String statusMsg,
            Object response) {
        if (statusCode == 0) {
            listener.activity.startPay();
        } else {
            listener.activity.showToast(statusMsg);
        }
    }
}
