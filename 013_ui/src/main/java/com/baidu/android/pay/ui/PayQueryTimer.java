/*
 * CountDownTimer that polls the pay result for one request number and session key until its
 * duration runs out. It stores the remaining time on BasePayActivity as it goes. The activity's
 * queryInProgress flag is shared state: the timer only ever sets it to true, so no further query
 * goes out until some other code clears it.
 */
package com.baidu.android.pay.ui;

import android.os.CountDownTimer;

import com.baidu.android.pay.request.PayQueryClient;
import com.baidu.android.account.util.LogUtil;

// Polls the pay result every 3 seconds; a new query is only sent once the previous one has returned
final class PayQueryTimer extends CountDownTimer {
    final BasePayActivity activity;
    private final String requestNo;
    private final String sessionKey;

    PayQueryTimer(BasePayActivity paramBasePayActivity, long paramLong,
                  String paramString1, String paramString2) {
        // The interval is fixed at 3000 ms and the caller supplies the total duration. For
        // example, 30000 gives about ten ticks followed by onFinish.
        super(paramLong, 3000L);
        this.activity = paramBasePayActivity;
        this.requestNo = paramString1;
        this.sessionKey = paramString2;
    }

    public final void onFinish() {
        // Zero remaining time marks the polling window as over on the activity.
        this.activity.remainMillis = 0L;
        if (this.activity.queryInProgress) {
            LogUtil.logd("######. onFinish. query return = " + System.currentTimeMillis());
        } else {
            // onFinish makes one last query if none is pending. Unlike onTick, it does not create
            // payQueryClient, so it depends on an earlier tick having created it.
            this.activity.queryInProgress = true;
            this.activity.payQueryClient.query(this.requestNo, this.sessionKey,
                                           this.activity.queryTag);
            LogUtil.logd("######. onTick. query = " + System.currentTimeMillis());
        }
    }

    public final void onTick(long paramLong) {
        this.activity.remainMillis = paramLong;
        if (this.activity.queryInProgress) {
            LogUtil.logd("######. onTick. query return = " + System.currentTimeMillis());
        } else {
            this.activity.queryInProgress = true;
            // The client is created on the first tick that actually sends a query and is reused
            // after that.
            if (this.activity.payQueryClient == null)
                this.activity.payQueryClient = new PayQueryClient(this.activity);
            LogUtil.logd("######. onTick. query = " + System.currentTimeMillis() + " , remain millis = " + paramLong);
            this.activity.payQueryClient.query(this.requestNo, this.sessionKey, this.activity.queryTag);
        }
    }
}
