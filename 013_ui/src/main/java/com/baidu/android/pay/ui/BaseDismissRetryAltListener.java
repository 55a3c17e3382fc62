/*
 * Only closes the activity's dialog with id 9. It reports nothing to the client and changes no
 * activity state, so the user stays on the current screen.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.account.util.GlobalUtil;

final class BaseDismissRetryAltListener implements View.OnClickListener {
    final BaseActivity activity;

    BaseDismissRetryAltListener(BaseActivity paramBaseActivity) {
        this.activity = paramBaseActivity;
    }

    public final void onClick(View paramView) {
        GlobalUtil.safeDismissDialog(this.activity, 9);
    }
}
