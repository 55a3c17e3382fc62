// Stand-in for the WeChat SDK (outside product): a pay request for the WeChat app.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String packageValue;
    public String timeStamp;
    public String sign;

    /** The WeChat app takes a request only with every field but partnerId set. */
    public boolean checkArgs() {
        return appId != null && !appId.isEmpty() && prepayId != null && !prepayId.isEmpty() && nonceStr != null
                && packageValue != null && timeStamp != null && sign != null && !sign.isEmpty();
    }
}
