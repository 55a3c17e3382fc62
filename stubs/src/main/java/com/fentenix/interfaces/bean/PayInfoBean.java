// Stand-in for the fentenix pay SDK core (outside product): a placed order handed to a channel.
package com.fentenix.interfaces.bean;

import java.io.Serializable;

public class PayInfoBean implements Serializable {
    private String orderID;
    private String feeID;
    private Integer payChannel_child;
    private String payParam;
    private int payChannel;
    private String payInfo;
    private String view_Schema;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getFeeID() {
        return feeID;
    }

    public void setPayChannel_child(Integer payChannel_child) {
        this.payChannel_child = payChannel_child;
    }

    public String getPayParam() {
        return payParam;
    }

    public void setPayParam(String payParam) {
        this.payParam = payParam;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public String getView_Schema() {
        return view_Schema;
    }

    public void setView_Schema(String view_Schema) {
        this.view_Schema = view_Schema;
    }
}
