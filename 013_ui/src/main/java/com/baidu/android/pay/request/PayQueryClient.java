package com.baidu.android.pay.request;

import com.baidu.android.pay.BaiduPayDelegate;
import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.pay.ui.BasePayActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the payment server whether an order is paid (ret 0) for the screen that polls it; an answer
 * to an older round of polling (another tag) is dropped.
 */
public class PayQueryClient {

    private final BasePayActivity activity;

    public PayQueryClient(BasePayActivity activity) {
        this.activity = activity;
    }

    public void query(String orderNo, String spNo, final int tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_no", orderNo);
        params.put("sp_no", spNo);
        PayRequest.post(PayQueryClient.class, activity, "query", params, PayStateContent.class,
                new BaiduPayDelegate() {
                    @Override
                    public void onHandleResult(Class<?> activityClass, Class<?> viewCtler, int statusCode,
                            String statusMsg, Object response) {
                        if (tag == activity.queryTag) {
                            activity.onHandleResult(activityClass, viewCtler, statusCode, statusMsg, response);
                        }
                    }
                });
    }
}
