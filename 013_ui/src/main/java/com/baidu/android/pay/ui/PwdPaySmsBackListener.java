/*
 * Sends a tap on the SMS pay screen's back control to onBackPressed, so it behaves the same as the
 * system back key.
 */
package com.baidu.android.pay.ui;

import android.view.View;

final class PwdPaySmsBackListener implements View.OnClickListener {
    final PwdPaySmsActivity activity;

    PwdPaySmsBackListener(PwdPaySmsActivity paramPwdPaySmsActivity) {
        this.activity = paramPwdPaySmsActivity;
    }

    public final void onClick(View paramView) {
        this.activity.onBackPressed();
    }
}
