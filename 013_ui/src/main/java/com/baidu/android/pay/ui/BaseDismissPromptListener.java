/*
 * Only closes the activity's dialog with id 7 and does not notify the client, unlike
 * BaseCancelPromptListener, which closes the same dialog and then cancels.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.account.util.GlobalUtil;

final class BaseDismissPromptListener implements View.OnClickListener {
    final BaseActivity activity;

    BaseDismissPromptListener(BaseActivity paramBaseActivity) {
        this.activity = paramBaseActivity;
    }

    public final void onClick(View paramView) {
        GlobalUtil.safeDismissDialog(this.activity, 7);
    }
}
