package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.android.pay.BaiduPayDelegate;

/**
 * The password check before completing a card's info (dialog 15): a right password goes on to
 * card binding with the pay pass; a wrong one shows the server's message.
 */
final class PwdPayCheckPwdCallback implements BaiduPayDelegate {

    final PwdPayConfirmListener listener;

    PwdPayCheckPwdCallback(PwdPayConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onHandleResult(Class<?> activityClass, Class<?> viewCtler, int statusCode, String statusMsg,
            Object response) {
        PwdPayActivity activity = listener.activity;
        if (statusCode == 0) {
            Bundle bundle = activity.getIntent().getExtras();
            bundle.putInt("bind_base_from", 2);
            bundle.putSerializable("has_binded_card", activity.bondCards);
            bundle.putString("bind_pwd", (String) response);
            activity.startBindFirstActivity(bundle);
        } else {
            activity.passError(TextUtils.isEmpty(statusMsg) ? null : statusMsg);
        }
    }
}
