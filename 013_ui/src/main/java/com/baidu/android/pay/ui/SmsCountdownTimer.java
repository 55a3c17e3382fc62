/*
 * Runs a 60-second resend countdown on the SMS pay screen's send button, ticking once a second.
 * Each tick disables the button and shows the seconds left. onFinish restores the get-code label
 * and makes the button enabled and clickable again.
 */
package com.baidu.android.pay.ui;

import android.os.CountDownTimer;

import com.baidu.android.pay.resource.ResourceUtil;

final class SmsCountdownTimer extends CountDownTimer {
    final PwdPaySmsActivity activity;

    SmsCountdownTimer(PwdPaySmsActivity paramPwdPaySmsActivity) {
        super(60000L, 1000L);
        this.activity = paramPwdPaySmsActivity;
    }

    public final void onFinish() {
        this.activity.sendSmsButton.setText(ResourceUtil.getString(this.activity, "ebpay_get_sms_code"));
        this.activity.sendSmsButton.setClickable(true);
        this.activity.sendSmsButton.setEnabled(true);
    }

    public final void onTick(long paramLong) {
        this.activity.sendSmsButton.setEnabled(false);
        // Integer division truncates the seconds; for example, 59,400 ms left is shown as 59.
        this.activity.sendSmsButton.setText(String.format(ResourceUtil.getString(this.activity, "ebpay_resend"), new Object[]{Integer.valueOf((int) (paramLong / 1000L))}));
    }
}
