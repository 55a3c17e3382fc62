/*
 * Pays an order by SMS. startPay initialises SmsPay, places the order through OnOrder and, when
 * the server returns pay parameters, asks SmsPay to send the payment. Each order reply is first
 * reported to StatReporter under an event picked by the channel's PayType, and non-empty SMS error
 * codes are reported the same way. The server code chooses the path: 0 goes on to SmsPay, 6110 and
 * 6111 go to onQueryPrev, and any other code goes to onOrderFail. The SmsPay result ends in one of
 * these: a dialog whose button reports onPaying, a cancel, a failure, or one of two code groups
 * that show the message and call update(1) and OnorderSuccess.
 */
package com.fentenix.pay.channel.smspay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.OnOrder;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.sms.pay.SmsPay;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.Logger;
import com.fentenix.utils.StatReporter;

import java.util.HashMap;
import java.util.Map;

public class SMSPayHandler implements PayChannelInterface {
    static final String TAG = SMSPayHandler.class.getSimpleName();
    /**
     * These fields are set at the start of startPay and read later from the SmsPay callback.
     * payInfo is assigned only when the order succeeds.
     */
    Activity activity;
    OrderBean orderBean;
    PayCallback payCallback;
    PayInfoBean payInfo;


    @Override
    public void startPay(final OrderBean orderBean, final PayCallback callback, final Activity activity) {


        Logger.debug("------------ sms Pay  start ");
        Logger.debug("------------ orderBean:" + orderBean.toString());
        this.activity = activity;
        this.orderBean = orderBean;
        payCallback = callback;
        //初始化
        SmsPay.init(activity);
        Logger.debug("------------ sms Pay  init 成功 ");
        new OnOrder().onOrder(activity, orderBean, new AbstractAsyncTask.Callback() {
            @Override
            public void onCallback(Object obj) {
                final OrderMsgResponse resp = (OrderMsgResponse) obj;
                Logger.debug("------------------resp :" + resp.getRetCode());
                Logger.debug("------------------Msg  :" + resp.getErrorMsg());
                Logger.debug("------------------getPayParam  :" + resp.getPayParam());
                // The order-stage stat carries the server return code as text, plus a recharge or
                // pay label chosen by whether the order has a fee ID. PayType 30, 31 and 32 each
                // select their own event name, and any other PayType reports nothing.
                Map<String, String> map = new HashMap<String, String>();
                map.put("code", resp.getRetCode() + "");
                if(TextUtils.isEmpty(orderBean.getFeeID())){
                    map.put("PayType", "recharge");
                }else{
                    map.put("PayType", "pay");
                }
                if (orderBean.getPayChannel().PayType == 30) {
                    StatReporter.report("10086sms_interface", map);
                } else if (orderBean.getPayChannel().PayType == 31) {
                    StatReporter.report("10010sms_interface", map);
                } else if (orderBean.getPayChannel().PayType == 32) {
                    StatReporter.report("10000sms_interface", map);
                }

                if (resp.getRetCode() == 0) {//成功
                    Logger.debug("------------------PayChannel:" + resp.getPayChannel_child());
                    // The bean is kept in the field because the SMS callback and the dialog
                    // listener read its view schema later.
                    payInfo = new PayInfoBean();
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
                    // Empty pay parameters mean no SMS can be sent even though ordering succeeded.
                    // In that case the order is reported failed with code 600 and a null view
                    // schema.
                    if (!TextUtils.isEmpty(resp.getPayParam())) {
                        SmsPay.getInstance().requestPay(SMSPayHandler.this.activity, payInfo.getPayParam(), new com.fentenix.sms.callback.PayCallback() {


                            @Override
                            public void callbackHandler(boolean is_success, int request_code,
                                                        String orderId, final String error_code, final String error_msg) {
                                Logger.info("is_success :" + is_success);
                                Logger.info("error_code :" + error_code);
                                Logger.info("error_msg :" + error_msg);

                                // Success needs both the flag and an empty error code. For
                                // example, is_success true with error code 110009 still takes the
                                // error branch and ends as a cancel.
                                if (TextUtils.isEmpty(error_code) && is_success) {
                                    payCallback.OnorderSuccess();
                                    // The dialog is built not cancelable, and onPaying is reported
                                    // only from its button listener, using the order ID that
                                    // SmsPay returned. The final result therefore waits for the
                                    // user.
                                    CommonDialog.Builder builder = new CommonDialog.Builder(
                                            SMSPayHandler.this.activity);

                                    builder.setTitle(orderBean.getPayChannel().PayTypeDesc+"支付");

                                    builder.setCancelable(false);

                                    builder.setMessage("已下单,支付成功会收到扣费短信确认;2分钟后也可以向客服核实订单");

                                    // Set the positive button text and a listener
                                    builder.setPositiveButton("回到游戏等待",
                                            new OnClickListener() {
                                                public
                                                void
                                                onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Close dialog
                                                    dialog.dismiss();
                                                    dialog.cancel();
                                                    payCallback.onPaying(orderId,payInfo.getView_Schema());
                                                }
                                            });



                                    // Create the CommonDialog
                                    builder.show();

                                } else {
                                    // The error path is posted to the UI thread because it shows
                                    // toasts and dialogs. If error_code is empty, e.g. is_success
                                    // false with no code, nothing is reported to the callback or
                                    // to the stats.
                                    activity.
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {

                                                    if (!TextUtils.isEmpty(error_code)) {
                                                        // Reports the SMS-stage code under an event name
                                                        // chosen by PayType, in the same way as the order
                                                        // stage.
                                                        Map<String, String> map = new HashMap<String, String>();
                                                        map.put("code", error_code + "");
                                                        if (TextUtils.isEmpty(orderBean.getFeeID())) {
                                                            map.put("PayType", "recharge");
                                                        } else {
                                                            map.put("PayType", "pay");
                                                        }
                                                        if (orderBean.getPayChannel().PayType == 30) {
                                                            StatReporter.report("10086sms_return_code", map);
                                                        } else if (orderBean.getPayChannel().PayType == 31) {
                                                            StatReporter.report("10010sms_return_code", map);
                                                        } else if (orderBean.getPayChannel().PayType == 32) {
                                                            StatReporter.report("10000sms_return_code", map);
                                                        }

                                                        // 110009 shows a cancel toast and reports
                                                        // onPayCancel with -101.
                                                        if ("110009".equals(error_code)) {
                                                            Toast.makeText(SMSPayHandler.this.activity, "取消支付", Toast.LENGTH_SHORT).show();
                                                            payCallback.onPayCancel(-101);
                                                        } else if ("110001".equals(error_code) ||
                                                                "110002".equals(error_code) ||
                                                                "110007".equals(error_code) ||
                                                                "119996".equals(error_code) ||
                                                                "119996".equals(error_code)
                                                                ) {

                                                            // This code group shows the SMS message in a dialog.
                                                            // update(1) and OnorderSuccess run right after show
                                                            // returns, without waiting for the button.
                                                            CommonDialog.Builder builder = new CommonDialog.Builder(
                                                                    SMSPayHandler.this.activity);
                                                            // Set the dialog title
                                                            builder.setTitle("提示");
                                                            builder.setMessage(error_msg);
// Set the positive button text and a listener
                                                            builder.setPositiveButton("确定",
                                                                    new OnClickListener() {
                                                                        public
                                                                        void
                                                                        onClick(
                                                                                DialogInterface dialog,
                                                                                int which) {
                                                                            // Close dialog
                                                                            dialog.dismiss();
                                                                        }
                                                                    });
                                                            // Create the CommonDialog
                                                            builder.show();
                                                            payCallback.update(1);
                                                            payCallback.OnorderSuccess();
                                                        } else if ("110000".equals(error_code) ||
                                                                "110005".equals(error_code) ||
                                                                "111000".equals(error_code) ||
                                                                "111001".equals(error_code) ||
                                                                "110017".equals(error_code) ||
                                                                "111009".equals(error_code) ||
                                                                "114000".equals(error_code) ||
                                                                "114003".equals(error_code)
                                                                ) {

                                                            // This group shows the message only as a short
                                                            // toast, then makes the same update(1) and
                                                            // OnorderSuccess calls.
                                                            Toast.makeText(SMSPayHandler.this.activity, error_msg, Toast.LENGTH_SHORT).show();
                                                            payCallback.update(1);
                                                            payCallback.OnorderSuccess();
                                                        } else {
                                                            // Any other non-empty code goes to onPayFail as an
                                                            // int. A code that is not numeric makes parseInt
                                                            // throw NumberFormatException.
                                                            payCallback.onPayFail(orderId, Integer.parseInt(error_code), error_msg,payInfo.getView_Schema());
                                                        }
                                                    }
                                                }
                                            });

                                }
                            }
                        });
                    } else {
                        callback.OnorderSuccess();
                        callback.onOrderFail(payInfo.getOrderID(), 600, "支付通道维护中，请使用其他方式支付",null);
                    }
                } else if (resp.getRetCode() == 6111 ||
                        resp.getRetCode() == 6110) {
                    callback.OnorderSuccess();
                    callback.onQueryPrev(resp.getOrderID(), orderBean.getPayChannel(), resp.getRetCode(), resp.getErrorMsg());
                } else {

                    // A missing or empty order ID is passed on as an empty string rather than
                    // null.
                    String orderid = "";
                    if (!TextUtils.isEmpty(resp.getOrderID())) {
                        orderid = resp.getOrderID();
                    }
                    callback.OnorderSuccess();
                    callback.onOrderFail(orderid, resp.getRetCode(), resp.getErrorMsg(), resp.getPayInfo(),resp.getView_Schema());
                }
            }
        });

    }

}
