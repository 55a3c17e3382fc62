/*
 * Starts payment password verification from the welcome screen. WelcomeCheckPwdCallback handles
 * the outcome; it receives this listener and can reach the activity through it.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.pay.util.PasswordUtil;

final class WelcomeCheckPwdListener implements View.OnClickListener {
    final WelcomeActivity activity;

    WelcomeCheckPwdListener(WelcomeActivity paramWelcomeActivity) {
        this.activity = paramWelcomeActivity;
    }

    public final void onClick(View paramView) {
        PasswordUtil.getPassWordInstance().checkPwd(this.activity, new WelcomeCheckPwdCallback(this));
    }
}
