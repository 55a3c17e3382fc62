// Stand-in for the WeChat SDK (outside product). There is no WeChat app on this machine: a request
// for a registered app with valid arguments is taken and logged, and no answer comes back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return id != null && !id.isEmpty();
            }

            @Override
            public boolean sendReq(PayReq req) {
                boolean taken = req.appId != null && req.appId.equals(registered) && req.checkArgs();
                Log.i("WXAPI", (taken ? "pay request taken: prepayId=" : "pay request refused: prepayId=") + req.prepayId);
                return taken;
            }
        };
    }
}
