// Stand-in for the fentenix pay SDK core (outside product): what a pay channel reports to the core.
package com.fentenix.interfaces.callback;

import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;

public interface PayCallback {
    void OnorderSuccess();

    void onOrderFail(String orderID, int code, String msg, String payInfo);

    void onOrderFail(String orderID, int code, String msg, String payInfo, String viewSchema);

    void onQueryPrev(String orderID, Paytype_Schema payType, int code, String msg);

    void onPaySuccess(String orderID, String viewSchema);

    void onPayCancel(int code);

    void onPaying(String orderID, String viewSchema);

    void onPayFail(String orderID, int code, String msg, String viewSchema);

    void update(int state);

    void updateOrderID(String orderID);
}
