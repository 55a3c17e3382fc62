/*
 * Runs a WeChat app payment inside its own activity. onCreate sets the orientation from the
 * "fentenix_config" preferences, reads the OrderBean passed under WeixinPayHandler.TAG and places
 * the order through OnOrder. On a zero return code it builds a PayReq and sends it through the
 * WeChat API. Every outcome is reported through the static WeixinPayHandler.mCallback, so that
 * callback must be set before this activity starts.
 */
package com.fentenix.pay.channel.weixinpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.OnOrder;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.utils.Logger;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinWapPayActivity extends Activity {

	private final int payRequestCode = 987123;

	static final String TAG = WeixinWapPayActivity.class.getSimpleName();

	OrderBean orderBean;

	PayInfoBean payInfoBean;

	/**
	 * Holds the order ID once the response arrives; anything reported before that uses the empty
	 * string.
	 */
	String orderId = "";

	boolean callbackEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		SharedPreferences spf = getSharedPreferences(
				"fentenix_config", Context.MODE_PRIVATE);

		// A stored 0 selects landscape. A missing key defaults to 1, so portrait is used unless
		// landscape was saved.
		if (spf.getInt("mark_landscape", 1) == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		orderBean = (OrderBean) getIntent().getSerializableExtra(WeixinPayHandler.TAG);
		new OnOrder().onOrder(this, orderBean,
				new AbstractAsyncTask.Callback() {

					@Override
					public void onCallback(Object resp) {
						OrderMsgResponse response = (OrderMsgResponse) resp;
						orderId = response.OrderID;
						if (response.getRetCode() == 0) {

							payInfoBean = new PayInfoBean();
							payInfoBean.setOrderID(response.getOrderID());
							payInfoBean.setPayParam(response.getPayParam());

							if (TextUtils.isEmpty(response.getPayParam())) {
								WeixinPayHandler.mCallback
										.onOrderFail(
												orderId,
												600,
												"支付通道维护中，请使用其他方式支付",
												null);
								WeixinWapPayActivity.this.finish();
								return;
							}

							PayReq req = new PayReq();
							req.appId = orderBean.getAppID();
							// The server's pay parameter serves as the WeChat prepay ID, while the
							// nonce, timestamp and signature come straight from the response.
							req.prepayId = response.getPayParam();
							req.nonceStr = response.noncestr;
							req.packageValue = "Sign=WXPay";
							req.timeStamp = response.timestamp;
							req.sign = response.sign;

							IWXAPI api = WXAPIFactory.createWXAPI(
									WeixinWapPayActivity.this,
									orderBean.getAppID());
							api.registerApp(orderBean.getAppID());
							// sendReq returning false means WeChat did not accept the request,
							// which is reported as the same code 600 failure.
							if (!api.sendReq(req)) {
								finishActivity();
							}
						} else {

							WeixinPayHandler.mCallback.onOrderFail(orderId,
									response.getRetCode(),
									response.getErrorMsg(),
									response.getPayInfo(),
									response.view_Schema);
							WeixinWapPayActivity.this.finish();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.info("code :" + requestCode);

		// Fires for any request code. onPaySuccess is reported only when the code matches
		// payRequestCode and callbackEnabled is true.
		WeixinPayHandler.mCallback.OnorderSuccess();
		if (requestCode == payRequestCode && callbackEnabled) {

			WeixinPayHandler.mCallback.onPaySuccess(orderId, null);
			this.finish();
		}
	}

	/**
	 * Reports code 600 with the current order ID and closes the activity.
	 */
	public void finishActivity() {
		WeixinPayHandler.mCallback.onOrderFail(orderId, 600, "支付通道维护中，请使用其他方式支付",
				null);
		this.finish();
	}

}
