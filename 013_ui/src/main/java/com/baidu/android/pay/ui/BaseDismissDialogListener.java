/*
 * Only closes the activity's dialog with id 4 and does not notify the client, unlike
 * BaseCancelDismissListener, which closes the same dialog and then cancels.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.account.util.GlobalUtil;

final class BaseDismissDialogListener implements View.OnClickListener {
    final BaseActivity activity;

    BaseDismissDialogListener(BaseActivity paramBaseActivity) {
        this.activity = paramBaseActivity;
    }

    public final void onClick(View paramView) {
        GlobalUtil.safeDismissDialog(this.activity, 4);
    }
}
