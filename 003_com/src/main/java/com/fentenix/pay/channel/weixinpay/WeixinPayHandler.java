package com.fentenix.pay.channel.weixinpay;

import android.app.Activity;
import android.content.Intent;

import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;

/**
 * The Weixin channel: keeps the callback for WeixinWapPayActivity, which places the order and
 * hands it to WeChat.
 */
public class WeixinPayHandler implements PayChannelInterface {

    public static final String TAG = WeixinPayHandler.class.getSimpleName();

    public static PayCallback mCallback;

    @Override
    public void startPay(OrderBean orderBean, PayCallback callback, Activity activity) {
        mCallback = callback;
        activity.startActivity(new Intent(activity, WeixinWapPayActivity.class).putExtra(TAG, orderBean));
    }
}
