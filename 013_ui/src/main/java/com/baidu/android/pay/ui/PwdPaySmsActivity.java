package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.account.util.GlobalUtil;
import com.baidu.android.pay.BaiduPayDelegate;
import com.baidu.android.pay.data.PayDataCache;
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.DirectPayPay;
import com.baidu.android.pay.request.PayHelper;
import com.baidu.android.pay.resource.ResUtils;
import com.baidu.android.pay.util.IdentifyCodeGetFailDialog;
import com.baidu.android.pay.util.SmsContent;

import java.io.Serializable;

/**
 * The SMS step of a card payment (PwdPayActivity, request 100): sends a code to the card's mobile
 * (a minute before the next), reads it from the inbox when it comes, and pays with it. Back,
 * once confirmed, returns RESULT_OK, to type the password again.
 */
public class PwdPaySmsActivity extends BasePayActivity {

    private BondCard card;
    private Serializable payPass;
    private EditText smsCodeView;
    private SmsContent smsContent;
    private CountDownTimer countdown;

    @Override
    public boolean initData(Bundle savedInstanceState) {
        if (!super.initData(savedInstanceState)) {
            return false;
        }
        card = (BondCard) getIntent().getSerializableExtra("extra_bond_card");
        payPass = getIntent().getSerializableExtra("extra_pay_pass");
        return card != null;
    }

    @Override
    public void initView(String layoutName) {
        super.initView("ebpay_pwdpay_sms");
        setTitleText("ebpay_sms_title");
        ((TextView) findViewById(ResUtils.getId(this, "sms_tip"))).setText(String.format(
                ResUtils.getStringResByName(this, "ebpay_sms_sent_to"), card.mobile));
        smsCodeView = (EditText) findViewById(ResUtils.getId(this, "sms_code"));
        sendSmsButton = (Button) findViewById(ResUtils.getId(this, "btn_send_sms"));
        smsContent = new SmsContent(this, handler, smsCodeView);
        smsContent.register();
    }

    @Override
    public void initEvent() {
        mTitleBack.setOnClickListener(new PwdPaySmsBackListener(this));
        sendSmsButton.setOnClickListener(new PwdPaySmsSendListener(this));
        findViewById(ResUtils.getId(this, "btn_submit")).setOnClickListener(new PwdPaySmsSubmitListener(this));
        findViewById(ResUtils.getId(this, "tip_bottom_right")).setOnClickListener(new PwdPaySmsTipListener(this));
    }

    /** Asks the server to send the code; PayHandler hears the answer. */
    void sendSms() {
        sendSmsButton.setEnabled(false);
        new PayHelper(this).sendSms(card.account_no, card.mobile, easypayPostInfo(), new BaiduPayDelegate() {
            @Override
            public void onHandleResult(Class<?> activityClass, Class<?> viewCtler, int statusCode, String statusMsg,
                    Object response) {
                smsAnswered(statusCode, statusMsg, response);
                if (statusCode == 0) {
                    countdown = new SmsCountdownTimer(PwdPaySmsActivity.this).start();
                }
            }
        });
    }

    @Override
    void endSmsSend() {
        if (countdown != null) {
            countdown.cancel();
        }
        super.endSmsSend();
    }

    boolean isFormValid() {
        if (TextUtils.isEmpty(smsCodeView.getText()) || !TextUtils.isDigitsOnly(smsCodeView.getText())) {
            showToast(ResUtils.getStringResByName(this, "ebpay_input_sms_code"));
            return false;
        }
        return true;
    }

    void doPay() {
        GlobalUtil.safeShowDialog(this, 1, ResUtils.getStringResByName(this, "ebpay_paying"));
        new PayHelper(this).doEasyPay(mPrice, card.account_no, card.card_type + "", card.mobile, card.true_name, "",
                smsCodeView.getText().toString(), payPass == null ? "" : payPass.toString(),
                card.account_bank_code, easypayPostInfo(), payAnswer);
    }

    void onTipBottomRightClick() {
        new IdentifyCodeGetFailDialog(this).show();
    }

    private com.baidu.android.pay.model.DirectPayPostInfo easypayPostInfo() {
        DirectPayPay pay = PayDataCache.getInstance().getDirectPayPay();
        return pay.easypay.post_info;
    }

    /** Back asks first (dialog 2) whether to go back to the password. */
    @Override
    public void onBackPressed() {
        GlobalUtil.safeShowDialog(this, 2, ResUtils.getStringResByName(this, "ebpay_back_to_pwd"));
    }

    @Override
    public void onDialogConfim() {
        super.onDialogConfim();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (smsContent != null) {
            smsContent.unregister();
        }
        if (countdown != null) {
            countdown.cancel();
        }
        super.onDestroy();
    }
}
