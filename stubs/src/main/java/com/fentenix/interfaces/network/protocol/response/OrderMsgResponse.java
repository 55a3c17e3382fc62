// Stand-in for the fentenix pay SDK core (outside product): the pay server's answer to an order,
// read from its JSON.
package com.fentenix.interfaces.network.protocol.response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderMsgResponse {
    private int retCode;
    private String errorMsg;
    private String payParam;
    private Integer payChannel_child;
    private String payInfo;
    public String OrderID;
    public String view_Schema;
    public String noncestr;
    public String timestamp;
    public String sign;

    public static OrderMsgResponse parse(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        OrderMsgResponse r = new OrderMsgResponse();
        r.retCode = o.getInt("RetCode");
        r.errorMsg = o.optString("ErrorMsg", null);
        r.OrderID = o.optString("OrderID", null);
        r.payParam = o.optString("PayParam", null);
        r.payChannel_child = o.has("PayChannel_child") ? o.getInt("PayChannel_child") : null;
        r.payInfo = o.optString("PayInfo", null);
        r.view_Schema = o.optString("view_Schema", null);
        r.noncestr = o.optString("noncestr", null);
        r.timestamp = o.optString("timestamp", null);
        r.sign = o.optString("sign", null);
        return r;
    }

    public static OrderMsgResponse failure(int retCode, String errorMsg) {
        OrderMsgResponse r = new OrderMsgResponse();
        r.retCode = retCode;
        r.errorMsg = errorMsg;
        return r;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getPayParam() {
        return payParam;
    }

    public Integer getPayChannel_child() {
        return payChannel_child;
    }

    public String getOrderID() {
        return OrderID;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public String getView_Schema() {
        return view_Schema;
    }
}
