// Stand-in for the fentenix pay SDK's UnionPay channel screen and the UnionPay plug-in behind it
// (outside products): asks the pay server whether the order (the UpPayHandler.TAG extra) was paid
// and reports that to UpPayHandler.mCallback.
package com.fentenix.pay.channel.unionpay;

import android.app.Activity;
import android.os.Bundle;

import com.fentenix.interfaces.Http;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.pay.channel.uppay.UpPayHandler;

import org.json.JSONObject;

public class UpPayResultActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PayInfoBean payInfo = (PayInfoBean) getIntent().getSerializableExtra(UpPayHandler.TAG);
        Http.queryStatus(payInfo.getOrderID(), obj -> {
            JSONObject status = (JSONObject) obj;
            if (status.optBoolean("paid")) {
                UpPayHandler.mCallback.onPaySuccess(payInfo.getOrderID(), payInfo.getView_Schema());
            } else {
                UpPayHandler.mCallback.onPayFail(payInfo.getOrderID(), status.optInt("code"), status.optString("msg"), payInfo.getView_Schema());
            }
            finish();
        });
    }
}
