/*
 * Closes the activity's dialog with id 11 and then starts the system Settings screen for a result
 * with request code 0.
 */
package com.baidu.android.pay.ui;

import android.content.Intent;
import android.view.View;

import com.baidu.android.account.util.GlobalUtil;
import com.baidu.android.account.util.LogUtil;

final class BaseNetworkSettingsListener implements View.OnClickListener {
    final BaseActivity activity;

    BaseNetworkSettingsListener(BaseActivity paramBaseActivity) {
        this.activity = paramBaseActivity;
    }

    public final void onClick(View paramView) {
        GlobalUtil.safeDismissDialog(this.activity, 11);
        // If launching fails, for example because no activity handles the settings action, the
        // error is logged and swallowed so the tap cannot crash the screen.
        try {
            this.activity.startActivityForResult(new Intent("android.settings.SETTINGS"), 0);
        } catch (Exception e) {
            LogUtil.e("commonsdk", "onPrepareDialog. DIALOG_NO_NETWORK. onClick", e);
        }
    }
}
