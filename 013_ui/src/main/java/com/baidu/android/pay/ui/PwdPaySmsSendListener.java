/*
 * Asks the SMS pay screen to send a verification code. This listener does no throttling or state
 * checks of its own.
 */
package com.baidu.android.pay.ui;

import android.view.View;

final class PwdPaySmsSendListener implements View.OnClickListener {
    final PwdPaySmsActivity activity;

    PwdPaySmsSendListener(PwdPaySmsActivity paramPwdPaySmsActivity) {
        this.activity = paramPwdPaySmsActivity;
    }

    public final void onClick(View paramView) {
        this.activity.sendSms();
    }
}
