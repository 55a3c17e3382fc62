package com.baidu.android.pay.model;

import java.io.Serializable;

/** The server's answer about an order's payment. */
public class PayStateContent implements Serializable {

    private static final long serialVersionUID = 1L;

    public String order_no;
}
