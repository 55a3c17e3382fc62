package com.baidu.android.pay.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.baidu.android.account.util.GlobalUtil;
import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.BaiduPayDelegate;
import com.baidu.android.pay.data.PayDataCache;
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.PayInfo;
import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.pay.request.PayQueryClient;
import com.baidu.android.pay.resource.ResUtils;
import com.baidu.android.pay.resource.ResourceUtil;

import java.math.BigDecimal;

/**
 * A screen that pays the host's order (extra "pay_info"). When the server has taken a payment,
 * the order's state is polled (PayQueryTimer, every 3 s for QUERY_MILLIS): paid is reported to the
 * host as success; still unpaid at the end shows dialog 3, whose button reports "paying".
 */
public abstract class BasePayActivity extends AbstractPayActivity implements BaiduPayDelegate {

    /** "bind_base_from" of a card bound to pay the current order. */
    public static final int BIND_BASE_PAY = 1;
    static final long QUERY_MILLIS = 9000L;

    PayInfo mPayinfo;
    String mPrice;
    boolean mEnabledBalancePay;
    boolean isOneKeyPay;
    String mSpNo;
    String mGoodsName;
    String mOrderNo;
    PayStateContent mPayContent;

    PayQueryClient payQueryClient;
    boolean queryInProgress;
    /** Round of polling; an answer to an older round is dropped. */
    public int queryTag;
    long remainMillis;
    private CountDownTimer queryTimer;

    /** The answer to a pay request: polls a payment the server took, shows why it refused one. */
    final BaiduPayDelegate payAnswer = new BaiduPayDelegate() {
        @Override
        public void onHandleResult(Class<?> activityClass, Class<?> viewCtler, int statusCode, String statusMsg,
                Object response) {
            cancelDialog(1);
            if (statusCode == 0) {
                callBackPaySuccess();
            } else {
                showToast(statusMsg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initData(savedInstanceState)) {
            finish();
            return;
        }
        initView(null);
        initEvent();
    }

    public boolean initData(Bundle savedInstanceState) {
        mPayinfo = (PayInfo) getIntent().getSerializableExtra("pay_info");
        if (mPayinfo == null) {
            return false;
        }
        mPrice = mPayinfo.mPrice;
        mEnabledBalancePay = mPayinfo.mEnabledBalancePay;
        mSpNo = mPayinfo.mSpNo;
        mGoodsName = mPayinfo.mGoodsName;
        mOrderNo = mPayinfo.mOrderNo;
        return true;
    }

    /** The server took the payment: poll the order until it is paid or the time is up. */
    public void callBackPaySuccess() {
        GlobalUtil.safeShowDialog(this, 1, ResUtils.getStringResByName(this, "ebpay_paying"));
        if (queryTimer != null) {
            queryTimer.cancel();
        }
        queryTag++;
        queryInProgress = false;
        queryTimer = new PayQueryTimer(this, QUERY_MILLIS, mOrderNo, mSpNo).start();
    }

    /** An answer of PayQueryClient. */
    @Override
    public void onHandleResult(Class<?> activityClass, Class<?> viewCtler, int statusCode, String statusMsg,
            Object response) {
        queryInProgress = false;
        if (response instanceof PayStateContent) {
            mPayContent = (PayStateContent) response;
        }
        if (statusCode == 0) {
            queryTimer.cancel();
            cancelDialog(1);
            BaiduPay.getInstance().onPayResult(BaiduPay.PAY_SUCCESS, mOrderNo);
            exitPaySdk();
        } else if (remainMillis == 0) {
            cancelDialog(1);
            GlobalUtil.safeShowDialog(this, 3, statusMsg);
        }
    }

    public void callBackClientUserCancel() {
        BaiduPay.getInstance().onPayResult(BaiduPay.PAY_CANCEL, "");
    }

    /** Tells the host how the order stands (e.g. BaiduPay.PAY_PAYING) and closes the pay screens. */
    public void callBackClientError(int stateCode, PayStateContent content) {
        BaiduPay.getInstance().onPayResult(stateCode, content.order_no);
        exitPaySdk();
    }

    @Override
    protected void onPrepareDialog(int id, android.app.Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 3) {
            ((com.baidu.android.pay.view.ConfirmDialog) dialog).setPositiveButton(
                    ResUtils.getStringResByName(this, "ebpay_confirm"), new BasePayErrorListener(this));
        }
    }

    /** Opens the wallet's page to set a new pay password, for the card's holder. */
    public void goForgetPwd(BondCard card) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("jump_url", "https://wallet.example/content/mywallet/h5/forget_pwd.html?mobile="
                + (card == null || card.mobile == null ? "" : Uri.encode(card.mobile)));
        intent.putExtra("webview_title", "ebpay_forget_pwd");
        startActivity(intent);
    }

    /** Dials the wallet's customer service. */
    public void startKefuActivity() {
        startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + ResourceUtil.getString(this, "ebpay_help_phone_no"))));
    }

    /** Warns what turning no-password pay on means: amounts up to max (fen) go without a password. */
    public void showNoPassWarn(String max) {
        BigDecimal yuan = priceToBigDecimal(max);
        GlobalUtil.safeShowDialog(this, 12, String.format(ResUtils.getStringResByName(this, "ebpay_nopass_warn"),
                yuan == null ? "0" : yuan.toString()));
    }

    /** What is left to pay, in fen, after the wallet balance. */
    public String getGroupPrice() {
        try {
            BigDecimal rest = new BigDecimal(mPrice).subtract(new BigDecimal(PayDataCache.getInstance().getBalance()));
            return rest.signum() > 0 ? rest.toPlainString() : "0";
        } catch (RuntimeException e) {
            return "";
        }
    }

    public boolean isBalanceCharge() {
        return "pay_from_balance_charge".equals(mPayinfo.getPayFrom());
    }

    public boolean isHuaFeiCharge() {
        return "pay_from_huafei".equals(mPayinfo.getPayFrom());
    }

    public boolean isZhuanZhang() {
        return "pay_from_zhuanzhang".equals(mPayinfo.getPayFrom());
    }

    /** Fen to yuan, two decimals; null when price is not a number. */
    public BigDecimal priceToBigDecimal(String price) {
        if (TextUtils.isEmpty(price)) {
            return null;
        }
        try {
            return new BigDecimal(price).movePointLeft(2).setScale(2);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        if (queryTimer != null) {
            queryTimer.cancel();
        }
        super.onDestroy();
    }
}
