/*
 * Forwards a tap on the bottom-right tip of the SMS pay screen to onTipBottomRightClick. It holds
 * no state.
 */
package com.baidu.android.pay.ui;

import android.view.View;

final class PwdPaySmsTipListener implements View.OnClickListener {
    final PwdPaySmsActivity activity;

    PwdPaySmsTipListener(PwdPaySmsActivity paramPwdPaySmsActivity) {
        this.activity = paramPwdPaySmsActivity;
    }

    public final void onClick(View paramView) {
        this.activity.onTipBottomRightClick();
    }
}
