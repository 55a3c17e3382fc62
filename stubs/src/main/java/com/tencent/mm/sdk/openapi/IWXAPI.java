// Stand-in for the WeChat SDK (outside product): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** True when WeChat took the request. */
    boolean sendReq(PayReq req);
}
