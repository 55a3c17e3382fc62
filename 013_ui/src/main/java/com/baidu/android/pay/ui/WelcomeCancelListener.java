/*
 * Reports cancellation to the calling client when the welcome screen's cancel control is tapped.
 * No dialog is closed here.
 */
package com.baidu.android.pay.ui;

import android.view.View;

final class WelcomeCancelListener implements View.OnClickListener {
    final WelcomeActivity activity;

    WelcomeCancelListener(WelcomeActivity paramWelcomeActivity) {
        this.activity = paramWelcomeActivity;
    }

    public final void onClick(View paramView) {
        this.activity.callBackClientCancel();
    }
}
