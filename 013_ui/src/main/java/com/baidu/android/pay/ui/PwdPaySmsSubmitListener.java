/*
 * Submits the SMS payment only when isFormValid returns true. If the form is invalid, the tap does
 * nothing here.
 */
package com.baidu.android.pay.ui;

import android.view.View;

final class PwdPaySmsSubmitListener implements View.OnClickListener {
    final PwdPaySmsActivity activity;

    PwdPaySmsSubmitListener(PwdPaySmsActivity paramPwdPaySmsActivity) {
        this.activity = paramPwdPaySmsActivity;
    }

    public final void onClick(View paramView) {
        if (this.activity.isFormValid()) this.activity.doPay();
    }
}
