/*
 * Places a payment through one of two child channels. startPay stores the caller's activity, order
 * and callback, then asks OnOrder to create the order asynchronously, and the anonymous callback
 * routes the server's OrderMsgResponse. A zero return code with a non-empty pay parameter launches
 * a result activity chosen by the child channel, passing a PayInfoBean under the TAG extra key.
 * Codes 6110 and 6111 go to onQueryPrev, and every other code goes to onOrderFail.
 */
package com.fentenix.pay.channel.uppay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.OnOrder;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.pay.channel.ecopay2.EcoPay2ResultActivity;
import com.fentenix.pay.channel.unionpay.UpPayResultActivity;
import com.fentenix.utils.Logger;
import com.fentenix.utils.StatReporter;

import java.util.HashMap;

public class UpPayHandler implements PayChannelInterface {

	Activity activity;

	OrderBean orderBean;

	PayInfoBean payInfoBean;

	/**
	 * Static, so each startPay call replaces the callback seen by every instance and by any code
	 * reading UpPayHandler.mCallback.
	 */
	public static PayCallback mCallback;

	public static final int HANDLER_MSG_ID = 10;

	/**
	 * Also used as the intent extra key under which the PayInfoBean reaches the result activity.
	 */
	public static final String TAG = UpPayHandler.class.getSimpleName();

	public void startPay(final OrderBean orderBean, PayCallback callback,
			Activity activity) {
		this.activity = activity;
		this.mCallback = callback;
		this.orderBean = orderBean;

		new OnOrder().onOrder(this.activity, this.orderBean,
				new AbstractAsyncTask.Callback() {

					@Override
					public final void onCallback(Object object) {
						OrderMsgResponse response = (OrderMsgResponse) object;
						Logger.debug(" -------------order id : "
								+ response.OrderID);
						Logger.debug("++++++++++++++code :" + response.getRetCode());
						Logger.debug("++++++++++++++resp.getPayChannel_child()  :"
								+ response.getPayChannel_child());
						Logger.debug("++++++++++++++PayParam :"
								+ response.getPayParam());

						// Stays empty when the response carries no order ID, so any failure
						// reported later uses an empty ID.
						String orderId = "";

						if (!TextUtils.isEmpty(response.getOrderID())) {
							orderId = response.getOrderID();
							mCallback.updateOrderID(orderId);
						}

						HashMap<String, String> statMap = new HashMap<String, String>();
						statMap.put("code", response.getRetCode() + "");
						// A missing fee ID marks the stat as a top-up; otherwise it is marked as a
						// payment.
						if (TextUtils.isEmpty(orderBean.getFeeID())) {
							statMap.put("PayType", "充值");
						} else {
							statMap.put("PayType", "支付");
						}

						// Called for every response before the return code is checked, so it fires
						// even when the order then fails.
						mCallback.OnorderSuccess();
						if (response.getRetCode() == 0) {
							payInfoBean = new PayInfoBean();
							payInfoBean.setOrderID(response.getOrderID());
							payInfoBean.setPayParam(response.getPayParam());

							// A zero code without a pay parameter is reported as failure code 600,
							// and no activity is started.
							if (TextUtils.isEmpty(response.getPayParam())) {
								mCallback
										.onOrderFail(
												orderId,
												600,
												"支付通道维护中，请使用其他方式支付",
												null);
								return;
							}

							// 107: UnionPay, 110: BrineTec 2.0
							if (response.getPayChannel_child().intValue() == 107) {
								StatReporter.report("cupay_interface", statMap);
								Logger.debug(" ------------- 调用银联 ");
								Intent intent = new Intent(activity,
										UpPayResultActivity.class);
								intent.putExtra(TAG, payInfoBean);
								activity.startActivity(intent);
							}
							else if (response.getPayChannel_child().intValue() == 110) {
								StatReporter.report("brinetec_interface", statMap);
								Logger.debug(" ------------- 调用 易联2.0 ");
								Intent intent = new Intent(activity,
										EcoPay2ResultActivity.class);
								intent.putExtra(TAG, payInfoBean);
								activity.startActivity(intent);
							}
						} else if (response.getRetCode() == 6111
								|| response.getRetCode() == 6110) {
							mCallback.onQueryPrev(response.getOrderID(),
									orderBean.getPayChannel(),
									response.getRetCode(),
									response.getErrorMsg());
						} else {
							mCallback.onOrderFail(orderId,
									response.getRetCode(),
									response.getErrorMsg(),
									response.getPayInfo(),
									response.view_Schema);
						}
					}
				});

	}

}
