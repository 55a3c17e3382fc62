/*
 * Treats a cancelled welcome dialog, for example one closed with the back key, as a client cancel
 * by calling callBackClientCancel.
 */
package com.baidu.android.pay.ui;

import android.content.DialogInterface;

final class WelcomeDialogCancelListener implements DialogInterface.OnCancelListener {
    final WelcomeActivity activity;

    WelcomeDialogCancelListener(WelcomeActivity paramWelcomeActivity) {
        this.activity = paramWelcomeActivity;
    }

    public final void onCancel(DialogInterface paramDialogInterface) {
        this.activity.callBackClientCancel();
    }
}
