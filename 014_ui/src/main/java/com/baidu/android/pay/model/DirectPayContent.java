package com.baidu.android.pay.model;

import java.io.Serializable;

/** What the payment server tells about an order on entry: the payer's wallet and the channels. */
public class DirectPayContent implements Serializable {

    private static final long serialVersionUID = 1L;

    public User user;
    public DirectPayPay pay;
    public GoodsInfo goods;
    public NoPassInfo nopass;

    public static class User implements Serializable {
        private static final long serialVersionUID = 1L;
        public BondCard[] bond_cards;
        /** Cards that may be used for transfers and balance top-ups. */
        public BondCard[] transfer_cards;
        /** Wallet balance in fen. */
        public String balance;
        public boolean has_pwd;
    }

    public static class GoodsInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String goods_name;
    }

    public static class NoPassInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        /** 1 when the payer has turned no-password pay on. */
        public int nopass_opened;
        /** Largest amount, in fen, that may be paid without a password. */
        public String nopass_amt_max;
    }
}
