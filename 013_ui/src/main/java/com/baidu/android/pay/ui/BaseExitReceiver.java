/*
 * Finishes the owning activity when the pay module's exit broadcast arrives, but only while the
 * activity's mBelongPaySdk flag is true. Any other action, or a false flag, leaves the activity
 * running.
 */
package com.baidu.android.pay.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BaseExitReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    BaseExitReceiver(BaseActivity paramBaseActivity) {
        this.activity = paramBaseActivity;
    }

    public final void onReceive(Context paramContext, Intent paramIntent) {
        if (("com.baidu.android.pay.EXIT".equals(paramIntent.getAction())) && (this.activity.mBelongPaySdk))
            this.activity.finish();
    }
}
