package com.baidu.android.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.baidu.android.pay.model.PayInfo;
import com.baidu.android.pay.ui.WelcomeActivity;

/**
 * The pay SDK's entry: the host hands in an order and its PayCallBack; the entry screen
 * (WelcomeActivity) asks the payment server for the payer's wallet, then the pay screens take over.
 */
public final class BaiduPay {

    public static final int PAY_SUCCESS = 0;
    /** Not paid, or not known yet; the host asks its server later. */
    public static final int PAY_PAYING = 1;
    public static final int PAY_CANCEL = 2;

    private static final BaiduPay INSTANCE = new BaiduPay();

    private PayCallBack payBack;

    private BaiduPay() {
    }

    public static BaiduPay getInstance() {
        return INSTANCE;
    }

    public PayCallBack getPayBack() {
        return payBack;
    }

    /**
     * Pays an order given as "total_amount=fen&goods_name=..&order_no=..&sp_no=..&pay_from=..&balance=1"
     * (balance=1 lets the wallet balance pay).
     */
    public void doPay(Activity host, String order, PayCallBack callBack) {
        payBack = callBack;
        Uri uri = Uri.parse("pay://order?" + order);
        PayInfo info = new PayInfo();
        info.mOrderNo = uri.getQueryParameter("order_no");
        info.mSpNo = uri.getQueryParameter("sp_no");
        info.mGoodsName = uri.getQueryParameter("goods_name");
        info.mPrice = uri.getQueryParameter("total_amount");
        info.mPayFrom = uri.getQueryParameter("pay_from");
        info.mEnabledBalancePay = "1".equals(uri.getQueryParameter("balance"));
        Intent intent = new Intent(host, WelcomeActivity.class);
        intent.putExtra("pay_info", info);
        host.startActivity(intent);
    }

    /** Tells the host the payment's end, once. */
    public void onPayResult(int stateCode, String payDesc) {
        PayCallBack callBack = payBack;
        payBack = null;
        if (callBack != null) {
            callBack.onPayResult(stateCode, payDesc == null ? "" : payDesc);
        }
    }
}
