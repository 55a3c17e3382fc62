// Stand-in for the fentenix pay SDK core (outside product): opens the pay hub for an order, runs
// the order's pay channel there and turns what the channel reports into the hub's message codes
// (10094 paid, 10095 pay failed, 10091 order failed, 20094 cancelled). Sign-in and registration
// are not rebuilt. Pay types: 30-32 SMS, 4 one-key, 5 Weixin, 6 UnionPay, 7 PayEco.
package com.fentenix.sdk.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.fentenix.interfaces.Http;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.LoginEntity;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.ui.activity.normalpay.ChargeActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SDKMain {
    private static final SDKMain INSTANCE = new SDKMain();
    private Handler handler;
    private String appId = "";
    private String appRespSign = "";

    public static SDKMain getInstance() {
        return INSTANCE;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void startPay(OrderBean orderBean, Activity activity) {
        appId = orderBean.getAppID();
        activity.startActivity(new Intent(activity, ChargeActivity.class).putExtra(ChargeActivity.ORDER, orderBean));
    }

    public void startCharge(OrderBean orderBean, Activity activity) {
        startPay(orderBean, activity);
    }

    /** Runs the order's channel from the hub; the channel's reports go to the hub's handler. */
    public void runChannel(Activity hub, OrderBean orderBean, PayChannelInterface channel) {
        Cashier.instance().setmCurrPaytypeSchema(orderBean.getPayChannel());
        channel.startPay(orderBean, new HubCallback(), hub);
    }

    public String getAppRespSign() {
        return appRespSign;
    }

    public void on512Call(Activity activity, String desc) {
        Toast.makeText(activity, desc, Toast.LENGTH_SHORT).show();
    }

    public List<?> getCardBindBeans() {
        return Collections.emptyList();
    }

    public String getUserStatus() {
        return "";
    }

    public List<Paytype_Schema> getChargeType() {
        ArrayList<Paytype_Schema> types = new ArrayList<>();
        types.add(new Paytype_Schema(6, "银联"));
        types.add(new Paytype_Schema(7, "易联"));
        types.add(new Paytype_Schema(4, "一键支付"));
        types.add(new Paytype_Schema(30, "移动短信"));
        return types;
    }

    public List<Paytype_Schema> getmFilterPayType() {
        return getChargeType();
    }

    public OrderBean buildChargeInfo(Paytype_Schema schema, int amount) {
        return new OrderBean(appId, "", schema);
    }

    public OrderBean bulidBindCardInfo(Paytype_Schema schema) {
        return new OrderBean(appId, "", schema);
    }

    public void userRegister(Activity activity, LoginEntity entity) {
        Log.i("SDKMain", "registration is not available in this stand-in");
    }

    public void userAuth(Activity activity, LoginEntity entity) {
        Log.i("SDKMain", "sign-in is not available in this stand-in");
    }

    private void send(int what, int code, String desc) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, code, ViewInfoCache.getInstance().getRegLeadFlag(), desc));
        }
    }

    private final class HubCallback implements PayCallback {
        @Override
        public void OnorderSuccess() {
        }

        @Override
        public void onOrderFail(String orderID, int code, String msg, String payInfo) {
            send(10091, code, msg);
        }

        @Override
        public void onOrderFail(String orderID, int code, String msg, String payInfo, String viewSchema) {
            send(10091, code, msg);
        }

        @Override
        public void onQueryPrev(String orderID, Paytype_Schema payType, int code, String msg) {
            send(10091, code, msg);
        }

        @Override
        public void onPaySuccess(String orderID, String viewSchema) {
            appRespSign = "OrderID=" + orderID;
            send(10094, 0, "");
        }

        @Override
        public void onPayCancel(int code) {
            send(20094, code, "");
        }

        /** Asks the pay server whether the order in progress has been paid. */
        @Override
        public void onPaying(final String orderID, String viewSchema) {
            Http.queryStatus(orderID, obj -> {
                JSONObject status = (JSONObject) obj;
                if (status.optBoolean("paid")) {
                    onPaySuccess(orderID, null);
                } else {
                    onPayFail(orderID, status.optInt("code"), status.optString("msg"), null);
                }
            });
        }

        @Override
        public void onPayFail(String orderID, int code, String msg, String viewSchema) {
            send(10095, code, msg);
        }

        @Override
        public void update(int state) {
        }

        @Override
        public void updateOrderID(String orderID) {
        }
    }
}
