// Stand-in for the one-key pay SDK (outside product): how it reports a payment.
package com.fentenix.fastpay.callback;

public interface OneKeyPayCallback {
    void onSuccess();

    void onFailure();

    void onCancel();
}
