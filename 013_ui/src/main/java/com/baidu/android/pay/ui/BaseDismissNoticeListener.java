/*
 * Only closes the activity's dialog with id 12. It reports nothing to the client and changes no
 * activity state, so the screen stays where it was.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.account.util.GlobalUtil;

final class BaseDismissNoticeListener implements View.OnClickListener {
    final BaseActivity activity;

    BaseDismissNoticeListener(BaseActivity paramBaseActivity) {
        this.activity = paramBaseActivity;
    }

    public final void onClick(View paramView) {
        GlobalUtil.safeDismissDialog(this.activity, 12);
    }
}
