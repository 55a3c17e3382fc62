/*
 * Only closes the activity's dialog with id 15, starting neither the password check nor card
 * binding as PwdPayConfirmListener does.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.account.util.GlobalUtil;

final class PwdPayDismissListener implements View.OnClickListener {
    final PwdPayActivity activity;

    PwdPayDismissListener(PwdPayActivity paramPwdPayActivity) {
        this.activity = paramPwdPayActivity;
    }

    public final void onClick(View paramView) {
        GlobalUtil.safeDismissDialog(this.activity, 15);
    }
}
