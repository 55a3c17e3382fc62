package com.baidu.android.pay.model;

import java.io.Serializable;

/** The host's order as handed to BaiduPay; the price is in fen. */
public class PayInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mOrderNo;
    public String mSpNo;
    public String mGoodsName;
    public String mPrice;
    /** e.g. "pay_from_balance_charge"; empty for an ordinary order. */
    public String mPayFrom;
    /** The host lets the wallet balance pay. */
    public boolean mEnabledBalancePay;

    public String getPayFrom() {
        return mPayFrom;
    }
}
