/*
 * Closes the activity's dialog with id 7 and then tells the calling client the operation was
 * cancelled, so the dialog is gone before the callback runs.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.account.util.GlobalUtil;

final class BaseCancelPromptListener implements View.OnClickListener {
    final BaseActivity activity;

    BaseCancelPromptListener(BaseActivity paramBaseActivity) {
        this.activity = paramBaseActivity;
    }

    public final void onClick(View paramView) {
        GlobalUtil.safeDismissDialog(this.activity, 7);
        this.activity.callBackClientCancel();
    }
}
