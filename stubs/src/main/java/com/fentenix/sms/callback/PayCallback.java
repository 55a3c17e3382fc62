// Stand-in for the SMS billing SDK (outside product): how it reports a payment; an empty errCode
// with isSuccess true means the fee was taken.
package com.fentenix.sms.callback;

public interface PayCallback {
    void callbackHandler(boolean isSuccess, int requestCode, String orderId, String errCode, String errMsg);
}
