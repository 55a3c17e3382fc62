package com.baidu.android.pay;

/** The host's callback for a payment started through BaiduPay. */
public interface PayCallBack {

    /** stateCode: BaiduPay.PAY_SUCCESS, PAY_PAYING (not paid yet, or not known) or PAY_CANCEL. */
    void onPayResult(int stateCode, String payDesc);

    /** Whether the host shows its own choice of pay types before this SDK (then "other pay type" shows). */
    boolean isPreCashier();
}
