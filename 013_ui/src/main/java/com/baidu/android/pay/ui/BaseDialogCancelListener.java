/*
 * Forwards a tap on a dialog's cancel button to the owning activity's onDialogCancel, which
 * decides what cancelling means.
 */
package com.baidu.android.pay.ui;

import android.view.View;

final class BaseDialogCancelListener implements View.OnClickListener {
    final BaseActivity activity;

    BaseDialogCancelListener(BaseActivity paramBaseActivity) {
        this.activity = paramBaseActivity;
    }

    public final void onClick(View paramView) {
        this.activity.onDialogCancel();
    }
}
