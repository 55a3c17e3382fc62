package com.baidu.music.start;

import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.PayCallBack;
import com.baidu.music.MainActivity;

/**
 * The pay part's job (012_pay, 013_ui, 014_ui) on the start screen: pays an order through the
 * pay SDK and shows what comes back to the host's callback.
 */
public final class PayJobs {

    private PayJobs() {
    }

    public static void add(MainActivity activity) {
        // input: the order, e.g. "total_amount=1500&goods_name=Album&balance=1" (fen; balance=1 lets
        // the wallet balance pay)
        activity.addJob("pay", (a, in) -> BaiduPay.getInstance().doPay(a, in, new PayCallBack() {
            @Override
            public void onPayResult(int stateCode, String payDesc) {
                a.show("pay result: " + (stateCode == BaiduPay.PAY_SUCCESS ? "paid"
                        : stateCode == BaiduPay.PAY_CANCEL ? "cancelled" : "not paid") + " " + payDesc);
            }

            @Override
            public boolean isPreCashier() {
                return false;
            }
        }));
    }
}
