/*
 * Message handler for the pay activity's SMS verification flow. It updates AbstractPayActivity's
 * fields and UI from messages on the handler's thread. Message -57344 records the send_sms_by_bfb
 * flag from a check-card response. Message -57351 ends sending and shows a failure toast. Code
 * 1024 drives the resend countdown by posting itself again every second until smsCountdown reaches
 * zero. Every other code ends the SMS send state and then goes to BaseActivityHandler.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pay.model.CheckCardInfoResponse;
import com.baidu.android.pay.resource.ResourceUtil;
import com.baidu.android.account.util.LogUtil;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.account.util.StatServiceEvent;

@SuppressLint("HandlerLeak")
final class PayHandler extends BaseActivityHandler {
    final AbstractPayActivity activity;

    private PayHandler(AbstractPayActivity paramAbstractActivity) {
        super(paramAbstractActivity);
        this.activity = paramAbstractActivity;
    }

    /**
     * The byte parameter is unused; it only gives package code a constructor that differs from the
     * private one.
     */
    PayHandler(AbstractPayActivity paramAbstractActivity, byte paramByte) {
        this(paramAbstractActivity);
    }

    @Override
    public void handleMessage(Message paramMessage) {
        switch (paramMessage.what) {
            // An unrecognised code first resets the SMS-sending state and then falls through to
            // the base handler's own processing.
            default:
                this.activity.endSmsSend();
                super.handleMessage(paramMessage);
                return;
            case -57344:
                // The response arrives serialized under "extra_pay_result". A missing response or
                // content leaves the bind info's SMS flag unchanged, but the success event is
                // still recorded.
                Bundle localBundle = paramMessage.getData();
                CheckCardInfoResponse ccr = (CheckCardInfoResponse) localBundle.getSerializable("extra_pay_result");
                if ((ccr != null) && (ccr.content != null)) {
                    LogUtil.logd("ccr.content.send_sms_by_bfb=" + ccr.content.send_sms_by_bfb);
                    this.activity.mBindInfo.setmNeedSms(ccr.content.send_sms_by_bfb);
                }
                PayStatisticsUtil.onEvent(this.activity, StatServiceEvent.VERIFY_SMS_SUCCESS, "");
                return;
            case -57351:
            {
                this.activity.endSmsSend();
                PayStatisticsUtil.onEvent(this.activity, StatServiceEvent.VERFY_SMS_FAIL, "");
                String errorMsg;
                // The message text is shown only when it is non-empty and arg2 is at least -1;
                // otherwise the generic send-failure string is used. For example, arg2 = -2 always
                // shows the generic text.
                if (TextUtils.isEmpty((String) paramMessage.obj) || (paramMessage.arg2 < -1))
                    errorMsg = this.activity.getString(ResourceUtil.getIdentifier(this.activity, "string", "ebpay_send_fail"));
                else
                    errorMsg = (String) paramMessage.obj;
                this.activity.showToast(errorMsg);
                return;
            }
            case 1024:
                // One-second countdown tick for the resend button
                this.activity.smsCountdown -= 1;
                // Starting from 3, the ticks show 2 and then 1, and the third tick resets the
                // label and ends the send.
                if (this.activity.smsCountdown > 0) {
                    this.activity.changeSmsText(this.activity.getResources().getString(ResourceUtil.getIdentifier(this.activity, "string", "ebpay_resend_lable"),
                            new Object[]{Integer.valueOf(this.activity.smsCountdown)}));
                    // Posting the tick again keeps the countdown running. If more than one 1024
                    // message were queued, the count would drop faster than once a second.
                    this.activity.handler.sendEmptyMessageDelayed(1024, 1000L);
                    return;
                }
                // Clamped to 0 in case the count was already zero or below before this tick.
                this.activity.smsCountdown = 0;
                this.activity.changeSmsText(ResourceUtil.getString(this.activity, "ebpay_get_sms_code"));
                // Clears any ticks still queued so none of them runs the reset a second time.
                this.activity.handler.removeMessages(1024, null);
                this.activity.sendSmsEnd(false, true);
                return;
        }
    }
}
