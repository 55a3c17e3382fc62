// Stand-in for the SMS billing SDK (outside product): sends the billing SMS that PayParam names
// ("port=...&content=<order id>") and asks the pay server whether the carrier took the fee.
package com.fentenix.sms.pay;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.telephony.SmsManager;

import com.fentenix.interfaces.Http;
import com.fentenix.sms.callback.PayCallback;

import org.json.JSONObject;

public class SmsPay {
    private static SmsPay instance;
    private final Context context;

    private SmsPay(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new SmsPay(context);
    }

    public static SmsPay getInstance() {
        return instance;
    }

    public void requestPay(Activity activity, String payParam, final PayCallback callback) {
        Uri p = Uri.parse("sms://pay?" + payParam);
        final String port = p.getQueryParameter("port");
        final String orderId = p.getQueryParameter("content");
        if (port == null || orderId == null) {
            callback.callbackHandler(false, 0, orderId, "-1", "bad pay parameter: " + payParam);
            return;
        }
        context.getSystemService(SmsManager.class).sendTextMessage(port, null, orderId, null, null);
        Http.queryStatus(orderId, obj -> {
            JSONObject status = (JSONObject) obj;
            if (status.optBoolean("paid")) {
                callback.callbackHandler(true, 0, orderId, "", "");
            } else {
                callback.callbackHandler(false, 0, orderId, String.valueOf(status.optInt("code")), status.optString("msg"));
            }
        });
    }
}
