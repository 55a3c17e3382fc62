package com.baidu.android.pay.model;

import java.io.Serializable;

/** What the payment server wants posted back with a pay request of one channel. */
public class DirectPayPostInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String order_no;
    public String sp_no;
    public String total_amount;
}
