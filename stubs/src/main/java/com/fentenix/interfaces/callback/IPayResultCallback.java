// Stand-in for the fentenix pay SDK core (outside product): the app's pay-result callback.
package com.fentenix.interfaces.callback;

public interface IPayResultCallback {
    /** resultCode 0: paid, 4: cancelled, any other: the error code. */
    void onPayResult(int resultCode, String signValue, String resultInfo);
}
