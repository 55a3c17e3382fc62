package com.baidu.android.pay.data;

import android.text.TextUtils;

import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.model.DirectPayPay;

import java.math.BigDecimal;

/** The current order's pay data from the payment server; amounts are in fen. */
public final class PayDataCache {

    private static final PayDataCache INSTANCE = new PayDataCache();

    private DirectPayContent content = new DirectPayContent();
    private String price;
    private boolean noPassChecked;
    private int payFlowStatus;

    private PayDataCache() {
    }

    public static PayDataCache getInstance() {
        return INSTANCE;
    }

    /** Keeps what the server told about the order of the given price. */
    public void setContent(DirectPayContent content, String price) {
        this.content = content;
        this.price = price;
        noPassChecked = false;
        payFlowStatus = 0;
        UserDataManager.getInstance().setUser(content.user);
    }

    public boolean canPayByBalance(String price) {
        BigDecimal balance = fen(getBalance());
        BigDecimal amount = fen(price);
        return balance != null && amount != null && balance.compareTo(amount) >= 0;
    }

    public BondCard[] getCardsForPay() {
        DirectPayContent.User user = content.user;
        return user == null || user.bond_cards == null ? new BondCard[0] : user.bond_cards;
    }

    public BondCard[] getCardsForTransfer() {
        DirectPayContent.User user = content.user;
        return user == null || user.transfer_cards == null ? new BondCard[0] : user.transfer_cards;
    }

    public DirectPayContent.GoodsInfo getGoodsInfo() {
        return content.goods == null ? new DirectPayContent.GoodsInfo() : content.goods;
    }

    public String getBalance() {
        return content.user == null || content.user.balance == null ? "0" : content.user.balance;
    }

    public DirectPayContent.NoPassInfo getNoPassInfo() {
        return content.nopass == null ? new DirectPayContent.NoPassInfo() : content.nopass;
    }

    /** The payer asked to turn no-password pay on with this payment. */
    public void setNoPassChecked(boolean checked) {
        noPassChecked = checked;
    }

    public boolean isNoPassChecked() {
        return noPassChecked;
    }

    public boolean isNoPassOpened() {
        return getNoPassInfo().nopass_opened == 1;
    }

    /** This order is paid without a password: it is on and the price is within its limit. */
    public boolean isNoPassPay() {
        BigDecimal max = fen(getNoPassInfo().nopass_amt_max);
        BigDecimal amount = fen(price);
        return isNoPassOpened() && max != null && amount != null && amount.compareTo(max) <= 0;
    }

    public DirectPayPay getDirectPayPay() {
        return content.pay;
    }

    public void setPayFlowStatus(int status) {
        payFlowStatus = status;
    }

    private static BigDecimal fen(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
