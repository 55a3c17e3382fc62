package com.baidu.android.pay.request;

import android.app.Activity;

import com.baidu.android.pay.BaiduPayDelegate;
import com.baidu.android.pay.data.PayDataCache;
import com.baidu.android.pay.model.CheckCardInfoResponse;
import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.model.DirectPayPostInfo;
import com.baidu.android.pay.model.PayInfo;
import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.pay.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/** Pay requests of one screen to the payment server; the content of an answer is a PayStateContent. */
public class PayHelper {

    /** The server's answer after too many wrong passwords: the payer has to call customer service. */
    public static final int ERROR_PWD_LOCKED = 5005;

    private final Activity activity;

    public PayHelper(Activity activity) {
        this.activity = activity;
    }

    /** Asks what the payer's wallet offers for the order; the content is a DirectPayContent. */
    public void getDirectPayInfo(PayInfo info, BaiduPayDelegate delegate) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_no", info.mOrderNo);
        params.put("sp_no", info.mSpNo);
        params.put("goods_name", info.mGoodsName);
        params.put("total_amount", info.mPrice);
        PayRequest.post(PayHelper.class, activity, "directpay", params, DirectPayContent.class, delegate);
    }

    /** Pays the order by bound card; smsCode and payPass come from the SMS step, else empty. */
    public void doEasyPay(String price, String accountNo, String cardType, String mobile, String trueName,
            String pwd, String smsCode, String payPass, String bankCode, DirectPayPostInfo postInfo,
            BaiduPayDelegate delegate) {
        Map<String, String> params = orderParams(postInfo);
        params.put("price", price);
        params.put("account_no", accountNo);
        params.put("card_type", cardType);
        params.put("mobile", mobile);
        params.put("true_name", trueName);
        params.put("pwd", pwd);
        params.put("sms_code", smsCode);
        params.put("pay_pass", payPass);
        params.put("bank_code", bankCode);
        PayRequest.post(PayHelper.class, activity, "easypay", params, PayStateContent.class, delegate);
    }

    /** Pays the order from the wallet balance. */
    public void doBalancePay(String pwd, DirectPayPostInfo postInfo, BaiduPayDelegate delegate) {
        Map<String, String> params = orderParams(postInfo);
        params.put("pwd", pwd);
        PayRequest.post(PayHelper.class, activity, "balancepay", params, PayStateContent.class, delegate);
    }

    /** Has an SMS code sent to the card's mobile for this order; the content is a CheckCardInfoResponse. */
    public void sendSms(String accountNo, String mobile, DirectPayPostInfo postInfo, BaiduPayDelegate delegate) {
        Map<String, String> params = orderParams(postInfo);
        params.put("account_no", accountNo);
        params.put("mobile", mobile);
        PayRequest.post(PayHelper.class, activity, "sendsms", params, CheckCardInfoResponse.class, delegate);
    }

    /** Binds a new card to the wallet and pays the order with it, checked by the SMS code. */
    public void doBindCardPay(String price, String cardNo, String trueName, String mobile, String smsCode,
            DirectPayPostInfo postInfo, BaiduPayDelegate delegate) {
        Map<String, String> params = orderParams(postInfo);
        params.put("price", price);
        params.put("account_no", cardNo);
        params.put("true_name", trueName);
        params.put("mobile", mobile);
        params.put("sms_code", smsCode);
        PayRequest.post(PayHelper.class, activity, "bindcardpay", params, PayStateContent.class, delegate);
    }

    private static Map<String, String> orderParams(DirectPayPostInfo postInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("post_info", JsonUtil.toJson(postInfo));
        params.put("open_nopass", PayDataCache.getInstance().isNoPassChecked() ? "1" : "0");
        return params;
    }
}
