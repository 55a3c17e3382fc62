/*
 * Forwards a tap on a dialog's confirm button to the owning activity's onDialogConfim and keeps no
 * state of its own.
 */
package com.baidu.android.pay.ui;

import android.view.View;

final class BaseConfirmClickListener implements View.OnClickListener {
    final BaseActivity activity;

    BaseConfirmClickListener(BaseActivity paramBaseActivity) {
        this.activity = paramBaseActivity;
    }

    public final void onClick(View paramView) {
        this.activity.onDialogConfim();
    }
}
