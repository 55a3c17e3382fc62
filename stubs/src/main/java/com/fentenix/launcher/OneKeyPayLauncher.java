// Stand-in for the one-key pay SDK (outside product): pays the order named by PayParam's OrderID
// with the account's token, that is: asks the pay server whether the order was paid.
package com.fentenix.launcher;

import android.app.Activity;

import com.fentenix.fastpay.callback.OneKeyPayCallback;
import com.fentenix.interfaces.Http;

import org.json.JSONObject;

public final class OneKeyPayLauncher {

    private OneKeyPayLauncher() {
    }

    public static void launch(Activity activity, String token, String payParam, final OneKeyPayCallback callback) {
        final String orderId;
        try {
            orderId = new JSONObject(payParam).getString("OrderID");
        } catch (Exception e) {
            callback.onFailure();
            return;
        }
        Http.queryStatus(orderId, obj -> {
            if (((JSONObject) obj).optBoolean("paid")) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        });
    }
}
