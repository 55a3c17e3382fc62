/*
 * Closes the activity's dialog with id 17 and opens the phone dialer filled in with the number
 * from the ebpay_help_phone_no string. ACTION_DIAL only fills in the number, so the user places
 * the call, and no call permission is needed.
 */
package com.baidu.android.pay.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.android.pay.resource.ResourceUtil;
import com.baidu.android.account.util.GlobalUtil;

final class PwdPayCallHelpListener implements View.OnClickListener {
    final PwdPayActivity activity;

    PwdPayCallHelpListener(PwdPayActivity paramPwdPayActivity) {
        this.activity = paramPwdPayActivity;
    }

    public final void onClick(View paramView) {
        GlobalUtil.safeDismissDialog(this.activity, 17);
        this.activity.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + ResourceUtil.getString(this.activity, "ebpay_help_phone_no"))));
    }
}
