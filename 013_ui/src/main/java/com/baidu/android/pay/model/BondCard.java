package com.baidu.android.pay.model;

import android.text.TextUtils;

import java.io.Serializable;

/** A bank card bound to the wallet, as the payment server lists it. */
public class BondCard implements Serializable {

    private static final long serialVersionUID = 1L;

    public String account_no;
    public String bank_name;
    /** 1 credit, 2 debit. */
    public int card_type;
    public String mobile;
    public String true_name;
    public String account_bank_code;
    /** Whether paying with this card needs an SMS code. */
    public boolean need_sms;

    /** The card can pay only when the holder's name and mobile are on file. */
    public boolean isCompled() {
        return !TextUtils.isEmpty(true_name) && !TextUtils.isEmpty(mobile);
    }

    public boolean pay_need_sms_code() {
        return need_sms;
    }
}
