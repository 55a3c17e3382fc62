/*
 * Only closes the activity's dialog with id 9. The tap leaves every activity field untouched and
 * sends no callback, so the flow continues from where it was.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.account.util.GlobalUtil;

final class BaseDismissRetryListener implements View.OnClickListener {
    final BaseActivity activity;

    BaseDismissRetryListener(BaseActivity paramBaseActivity) {
        this.activity = paramBaseActivity;
    }

    public final void onClick(View paramView) {
        GlobalUtil.safeDismissDialog(this.activity, 9);
    }
}
