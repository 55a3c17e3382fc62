/*
 * Closes the activity's dialog with id 15 and then branches on whether the user has a payment
 * password. With a password, it starts verification and PwdPayCheckPwdCallback continues the flow.
 * Without one, it opens the first card-binding screen.
 */
package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.view.View;

import com.baidu.android.pay.data.UserDataManager;
import com.baidu.android.account.util.GlobalUtil;
import com.baidu.android.pay.util.PasswordUtil;

final class PwdPayConfirmListener implements View.OnClickListener {
    final PwdPayActivity activity;

    PwdPayConfirmListener(PwdPayActivity paramPwdPayActivity) {
        this.activity = paramPwdPayActivity;
    }

    public final void onClick(View paramView) {
        GlobalUtil.safeDismissDialog(this.activity, 15);
        Bundle localBundle;
        if (UserDataManager.getInstance().hasPwd()) {
            PasswordUtil.getPassWordInstance().checkPwd(this.activity, new PwdPayCheckPwdCallback(this));
        } else {
            // The activity's own launch extras are reused and extended with origin 2 and the cards
            // already bound, so the binding screen also receives the original pay parameters.
            localBundle = this.activity.getIntent().getExtras();
            localBundle.putInt("bind_base_from", 2);
            localBundle.putSerializable("has_binded_card", this.activity.bondCards);
            this.activity.startBindFirstActivity(localBundle);
        }
    }
}
