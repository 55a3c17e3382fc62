package com.baidu.android.pay.model;

import java.io.Serializable;

/** The pay channels the server offers for an order: card (easypay) and wallet balance. */
public class DirectPayPay implements Serializable {

    private static final long serialVersionUID = 1L;

    public Channel easypay;
    public Channel balance;

    public static class Channel implements Serializable {
        private static final long serialVersionUID = 1L;
        public DirectPayPostInfo post_info;
    }
}
