package com.baidu.android.pay.data;

import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.DirectPayContent;

/** The payer's wallet as the payment server told it for the current order. */
public final class UserDataManager {

    private static final UserDataManager INSTANCE = new UserDataManager();

    private DirectPayContent.User user;

    private UserDataManager() {
    }

    public static UserDataManager getInstance() {
        return INSTANCE;
    }

    void setUser(DirectPayContent.User user) {
        this.user = user;
    }

    DirectPayContent.User getUser() {
        return user;
    }

    /** Whether any bound card passes the filter of cards to complete (holder's name or mobile missing). */
    public boolean hasFilteredCards() {
        for (BondCard card : PayDataCache.getInstance().getCardsForPay()) {
            if (!card.isCompled()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPwd() {
        return user != null && user.has_pwd;
    }
}
