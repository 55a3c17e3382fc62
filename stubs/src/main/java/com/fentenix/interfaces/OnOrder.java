// Stand-in for the fentenix pay SDK core (outside product): places an order with the pay server
// (stubs.fentenix.PayServer) and hands the OrderMsgResponse to the callback on the main thread.
// The signed-in account's access token for the order's app, if PayProvider holds one, goes along.
package com.fentenix.interfaces;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;

import java.util.LinkedHashMap;
import java.util.Map;

public class OnOrder {

    public static final String ORDER_URL = "http://pay.fentenix.stub/order";

    public void onOrder(final Activity activity, final OrderBean orderBean, AbstractAsyncTask.Callback callback) {
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("appid", orderBean.getAppID());
        params.put("feeid", orderBean.getFeeID() == null ? "" : orderBean.getFeeID());
        params.put("paytype", String.valueOf(orderBean.getPayChannel().PayType));
        params.put("paybybind", String.valueOf(orderBean.getPayByBind()));
        try (Cursor c = activity.getContentResolver().query(Uri.parse("content://com.iapppapy.provider/account"),
                new String[]{"accesstoken"}, "appid=?", new String[]{orderBean.getAppID()}, "modified desc")) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                params.put("token", c.getString(0));
            }
        }
        new AbstractAsyncTask() {
            @Override
            protected Object doInBackground() throws Exception {
                return OrderMsgResponse.parse(Http.post(ORDER_URL, params));
            }

            @Override
            protected Object onError(Exception e) {
                return OrderMsgResponse.failure(-1, String.valueOf(e));
            }
        }.execute(callback);
    }
}
