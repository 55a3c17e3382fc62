/*
 * Pays an order through the one-key channel in two steps. startPay stores the activity, order and
 * callback, then places the order with the server through OnOrder. A zero return code builds a
 * PayInfoBean from the response and calls launchOneKeyPay. Any other code is reported through
 * OnorderSuccess followed by onOrderFail. launchOneKeyPay pulls TokenID out of the pay parameter
 * JSON and hands the token and the parameters to OneKeyPayLauncher, whose result is forwarded to
 * the stored PayCallback.
 */
package com.fentenix.pay.channel.oneclickpay;

import android.app.Activity;
import android.text.TextUtils;

import com.fentenix.fastpay.callback.OneKeyPayCallback;
import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.OnOrder;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.launcher.OneKeyPayLauncher;
import com.fentenix.utils.Logger;

import org.json.JSONObject;

public class OnekeyPayHandler implements PayChannelInterface {
    static final String TAG = OnekeyPayHandler.class.getSimpleName();
    private Activity activity;
    /**
     * Set by startPay and by its order callback. launchOneKeyPay reads mPayInfo and mCallback, so
     * it only works after an order has succeeded.
     */
    PayCallback mCallback;
    OrderBean mOrderBean;
    PayInfoBean mPayInfo;
    final void launchOneKeyPay() {
        Logger.debug("Entry fastpay");
        String token = "";
        try {
            JSONObject json = new JSONObject(mPayInfo.getPayParam());
            // isNull is true for an absent key as well as for a JSON null, so both keep the empty
            // token. Parse errors are only logged and also leave the token empty.
            token = json.isNull("TokenID") ? "" : json.getString("TokenID");
        } catch (Exception e) {
            Logger.info("---:"+e.toString());
        }

        // Without a token the one-key channel can't pay: the payment fails
        if(TextUtils.isEmpty(token)){
            mCallback.onPayFail(mPayInfo.getOrderID(), 600, "支付通道维护中，请使用其他方式支付", mPayInfo.getView_Schema());
            return;
        }

        // Success reports the order ID and view schema. Failure and cancel both report onPayCancel
        // with -101. Each of these is skipped when no callback is set.
        OneKeyPayLauncher.launch(activity, token,mPayInfo.getPayParam(),new OneKeyPayCallback() {

            @Override
            public void onSuccess() {
                Logger.warn("一键支付成功");
                if (mCallback != null) {
                    mCallback.onPaySuccess(mPayInfo.getOrderID(), mPayInfo.getView_Schema());
                }
            }

            @Override
            public void onFailure() {
                Logger.warn("一键支付失败");
                if (mCallback != null) {
                    mCallback.onPayCancel(-101);
                }
            }

            @Override
            public void onCancel() {
                Logger.warn("一键支付取消");
                if (mCallback != null) {
                    mCallback.onPayCancel(-101);
                }
            }
        });
    }

    @Override
    public void startPay(final OrderBean orderBean, final PayCallback callback, final Activity activity) {
        Logger.debug("------------ one key Pay  start ");
        Logger.debug("------------ orderBean:" + orderBean.toString());
        this.activity = activity;
        mOrderBean= orderBean;
        mCallback = callback;
        OnOrder AOnOrder = new OnOrder();
        AOnOrder.onOrder(activity, orderBean, new AbstractAsyncTask.Callback() {
            @Override
            public void onCallback(Object obj) {

                final OrderMsgResponse resp = (OrderMsgResponse) obj;
                Logger.debug("------------------resp :" + resp.getRetCode());
                Logger.debug("------------------Msg  :" + resp.getErrorMsg());
                Logger.debug("------------------getPayParam  :" + resp.getPayParam());
                // Only return code 0 goes on to the launcher. The child channel and view schema
                // are copied only when present, otherwise the bean keeps its defaults.
                if (resp.getRetCode() == 0) {
                    PayInfoBean payInfo = new PayInfoBean();
                    payInfo.setOrderID(resp.getOrderID());
                    if (resp.getPayChannel_child() != null) {
                        payInfo.setPayChannel_child(resp.getPayChannel_child());
                    }
                    payInfo.setPayParam(resp.getPayParam());
                    payInfo.setPayChannel(orderBean.getPayChannel().PayType);
                    payInfo.setPayInfo(resp.getPayInfo());
                    if(resp.view_Schema!=null){
                        payInfo.setView_Schema(resp.view_Schema);
                    }
                    mPayInfo = payInfo;
                    launchOneKeyPay();
                } else {
                    // OnorderSuccess is always called before onOrderFail on this path.
                    callback.OnorderSuccess();
                    callback.onOrderFail(resp.getOrderID(),resp.getRetCode(),resp.getErrorMsg(),resp.getPayInfo(),resp.getView_Schema());
                }
            }
        });
    }
}
