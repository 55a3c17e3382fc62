// Stand-in for the fentenix pay SDK core (outside product): a pay type the server offers.
package com.fentenix.interfaces.network.protocol.schemas;

import java.io.Serializable;

public class Paytype_Schema implements Serializable {
    public int PayType;
    public String PayTypeDesc;
    public String Discount;
    public int IfSplit;
    public int Minpayfee;

    public Paytype_Schema() {
    }

    public Paytype_Schema(int payType, String payTypeDesc) {
        PayType = payType;
        PayTypeDesc = payTypeDesc;
    }
}
