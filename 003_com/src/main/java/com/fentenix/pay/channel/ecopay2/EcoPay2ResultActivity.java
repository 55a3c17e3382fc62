/*
 * Runs one payment through an external plugin activity and turns the plugin's broadcast reply into
 * a payment callback. onCreate reads the PayInfoBean stored under UpPayHandler.TAG and registers a
 * receiver for a fixed action. It then starts the plugin loading activity with the pay parameters
 * and that same action name, so the reply comes back here. The receiver reports the raw reply to
 * StatReporter, parses it as JSON, reports the outcome through the static UpPayHandler.mCallback
 * and finishes. onDestroy unregisters the receiver.
 */
package com.fentenix.pay.channel.ecopay2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.pay.channel.uppay.UpPayHandler;
import com.fentenix.utils.Logger;
import com.fentenix.utils.StatReporter;
import com.brinetec.android.plugin.BrinetecPluginLoadingActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EcoPay2ResultActivity extends BaseActivity {

    private static final String TAG = EcoPay2ResultActivity.class.getSimpleName();
    private Activity activity;

    private BroadcastReceiver resultReceiver;

    /**
     * Order data for this payment, read once in onCreate. The receiver uses it for the order ID,
     * the fee ID and the view schema.
     */
    private PayInfoBean payInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        payInfo = (PayInfoBean) getIntent().getSerializableExtra(UpPayHandler.TAG);

        // Only broadcasts carrying the action handed to the plugin are handled. The reply text
        // arrives in the upPay.Rsp extra.
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Logger.info("action：" + action);
                if (!"com.fentenix.pay.channel.ecopay.broadcast".equals(action)) {
                    Logger.info("接收到广播，但与注册的名称不一致[" + action + "]");
                    return;
                }
                String retCode = intent.getExtras().getString("upPay.Rsp");
                Logger.info("接收到广播内容：" + retCode);

                // The stat event records the raw reply as its code. It labels the payment as
                // recharge when the order has no fee ID, and as pay otherwise.
                Map<String, String> map = new HashMap<String, String>();
                map.put("code", retCode);
                if(TextUtils.isEmpty(payInfo.getFeeID())){
                    map.put("PayType",
                            "充值");
                }else{
                    map.put("PayType",
                            "支付");
                }
                StatReporter.report("brinetec_return_code", map);

                JSONObject jo;
                try {
                    jo = new JSONObject(retCode);
                    // A missing respCode or Status becomes an empty string and so falls to the
                    // failure branch. Success needs respCode 0000 with Status 02, and the same
                    // respCode with Status 06 is reported as paying. Any other pair, e.g. 0000
                    // with 03, goes to onPayFail.
                    String respCode = jo.has("respCode") ? jo.getString("respCode") : "";
                    String status = jo.has("Status") ? jo.getString("Status") : "";
                    if ("W101".equals(respCode)) {// 用户取消
                        UpPayHandler.mCallback.onPayCancel(-101);
                        Logger.info("易联支付取消：respCode=" + respCode);
                    } else if ("0000".equals(respCode) && "02".equals(status)) {
                        UpPayHandler.mCallback.onPaySuccess(payInfo.getOrderID(), payInfo.getView_Schema());
                        Logger.info("易联支付成功：respCode=" + respCode);
                    } else if ("0000".equals(respCode) && "06".equals(status)) {
                        UpPayHandler.mCallback.onPaying(payInfo.getOrderID(), payInfo.getView_Schema());
                        Logger.info("易联支付中：respCode=" + respCode);
                    } else {
                        UpPayHandler.mCallback.onPayFail(payInfo.getOrderID(), -987126,
                                jo.getString("respDesc"), payInfo.getView_Schema());
                        Logger.info("易联支付失败：respCode=" + respCode + ",status==" + status);
                    }
                    // Any reported outcome closes the activity here. A JSONException, including a
                    // missing respDesc in the failure branch, skips this step and is only logged.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.info("易联支付结果json异常  e:" + e);
                }
            }
        };
        Activity activity = this;

        IntentFilter filter = new IntentFilter();
        // This action must match both the string checked in onReceive and the Broadcast extra
        // passed below, or replies are ignored.
        filter.addAction("com.fentenix.pay.channel.ecopay.broadcast");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        activity.registerReceiver(resultReceiver, filter);
        Intent intent = new Intent(activity,
                BrinetecPluginLoadingActivity.class);
        intent.putExtra("upPay.Req", payInfo.getPayParam());
        intent.putExtra("Broadcast","com.fentenix.pay.channel.ecopay.broadcast");
        intent.putExtra("Environment", "01");
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        Activity activity = this;
        // The null check and the reset keep the receiver from being unregistered twice, since
        // unregistering an unknown receiver throws IllegalArgumentException.
        if (null != resultReceiver) {
            activity.unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
        super.onDestroy();
    }
}
