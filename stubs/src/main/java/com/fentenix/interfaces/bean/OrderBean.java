// Stand-in for the fentenix pay SDK core (outside product): an order as the app asks for it.
package com.fentenix.interfaces.bean;

import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;

import java.io.Serializable;

public class OrderBean implements Serializable {
    private final String appID;
    private final String feeID;
    private final Paytype_Schema payChannel;
    private int payByBind;

    /** An empty feeID is a recharge, any other names the item bought. */
    public OrderBean(String appID, String feeID, Paytype_Schema payChannel) {
        this.appID = appID;
        this.feeID = feeID;
        this.payChannel = payChannel;
    }

    public String getAppID() {
        return appID;
    }

    public String getFeeID() {
        return feeID;
    }

    public Paytype_Schema getPayChannel() {
        return payChannel;
    }

    public int getPayByBind() {
        return payByBind;
    }

    public void setPayByBind(int payByBind) {
        this.payByBind = payByBind;
    }

    @Override
    public String toString() {
        return "OrderBean{appID=" + appID + ", feeID=" + feeID + ", PayType=" + payChannel.PayType + "}";
    }
}
