/*
 * Closes the activity's dialog with id 17 without opening the dialer. It is the counterpart of
 * PwdPayCallHelpListener for the same dialog.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.account.util.GlobalUtil;

final class PwdPayCancelDismissListener implements View.OnClickListener {
    final PwdPayActivity activity;

    PwdPayCancelDismissListener(PwdPayActivity paramPwdPayActivity) {
        this.activity = paramPwdPayActivity;
    }

    public final void onClick(View paramView) {
        GlobalUtil.safeDismissDialog(this.activity, 17);
    }
}
