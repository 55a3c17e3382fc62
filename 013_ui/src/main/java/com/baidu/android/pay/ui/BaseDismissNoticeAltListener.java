/*
 * Only closes the activity's dialog with id 11 and starts nothing else, unlike
 * BaseNetworkSettingsListener, which also opens system Settings after closing it.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.account.util.GlobalUtil;

final class BaseDismissNoticeAltListener implements View.OnClickListener {
    final BaseActivity activity;

    BaseDismissNoticeAltListener(BaseActivity paramBaseActivity) {
        this.activity = paramBaseActivity;
    }

    public final void onClick(View paramView) {
        GlobalUtil.safeDismissDialog(this.activity, 11);
    }
}
