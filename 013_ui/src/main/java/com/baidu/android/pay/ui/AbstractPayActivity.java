package com.baidu.android.pay.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.baidu.android.pay.resource.ResourceUtil;
import com.baidu.android.pay.view.PayPageHost;

import java.io.Serializable;

/**
 * A pay screen with its handler (PayHandler) and an SMS-code button counted down by the handler's
 * message 1024, one a second.
 */
public abstract class AbstractPayActivity extends BaseActivity implements PayPageHost {

    /** What the server said about a card's SMS code. */
    static final class BindInfo {
        boolean mNeedSms;

        void setmNeedSms(boolean needSms) {
            mNeedSms = needSms;
        }
    }

    final Handler handler = new PayHandler(this, (byte) 0);
    int smsCountdown;
    final BindInfo mBindInfo = new BindInfo();
    /** The button that asks for an SMS code; set by a screen that has one. */
    Button sendSmsButton;

    @Override
    public Activity getUiActivity() {
        return this;
    }

    @Override
    public Handler getUiHandler() {
        return handler;
    }

    /** Hands the server's answer to a request for an SMS code to PayHandler. */
    void smsAnswered(int statusCode, String statusMsg, Object response) {
        Message msg = handler.obtainMessage(statusCode == 0 ? -57344 : -57351, 0, statusCode, statusMsg);
        msg.getData().putSerializable("extra_pay_result", (Serializable) response);
        handler.sendMessage(msg);
    }

    /** The code was sent: count down from 60 before another may be asked for. */
    void startSmsCountdown() {
        smsCountdown = 60;
        sendSmsEnd(true, false);
        handler.sendEmptyMessageDelayed(1024, 1000L);
    }

    /** Stops the countdown and lets the button ask again. */
    void endSmsSend() {
        handler.removeMessages(1024);
        smsCountdown = 0;
        changeSmsText(ResourceUtil.getString(this, "ebpay_get_sms_code"));
        sendSmsEnd(false, true);
    }

    void sendSmsEnd(boolean sent, boolean enabled) {
        if (sendSmsButton != null) {
            sendSmsButton.setEnabled(enabled);
        }
    }

    void changeSmsText(String text) {
        if (sendSmsButton != null) {
            sendSmsButton.setText(text);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
