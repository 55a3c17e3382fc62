package com.baidu.music.start;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.music.MainActivity;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.CallbackUtil;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.pay.channel.oneclickpay.OnekeyPayHandler;
import com.fentenix.pay.channel.smspay.SMSPayHandler;
import com.fentenix.pay.channel.uppay.UpPayHandler;
import com.fentenix.pay.channel.weixinpay.WeixinPayHandler;
import com.fentenix.provider.AccountContract;
import com.fentenix.sdk.main.SDKMain;

/**
 * The pay channels' jobs (003). A pay job's input is the app id of its order (the item bought is
 * "song"); each channel reports to a PayCallback that shows what it hears. "pay hub" runs the
 * order (UnionPay) through the pay SDK's hub and shows the pay result. "pay accounts" takes
 * "user:token,..." (stores or updates those accounts of app "music"; "-user" deletes one) and
 * shows the stored accounts.
 */
public final class PayChannelJobs {

    public static final String ACCOUNT_APP = "music";

    private PayChannelJobs() {
    }

    public static void add(MainActivity main) {
        main.addJob("sms pay", (a, in) -> new SMSPayHandler().startPay(order(in, 30, "移动短信"), new Shown(a), a));
        main.addJob("onekey pay", (a, in) -> new OnekeyPayHandler().startPay(order(in, 4, "一键支付"), new Shown(a), a));
        main.addJob("unionpay", (a, in) -> new UpPayHandler().startPay(order(in, 6, "银联"), new Shown(a), a));
        main.addJob("ecopay", (a, in) -> new UpPayHandler().startPay(order(in, 7, "易联"), new Shown(a), a));
        main.addJob("weixin pay", (a, in) -> new WeixinPayHandler().startPay(order(in, 5, "微信"), new Shown(a), a));
        main.addJob("pay hub", (a, in) -> {
            CallbackUtil.setCallback((code, sign, info) -> a.show("pay result " + code + " " + sign + " " + info));
            SDKMain.getInstance().startPay(order(in, 6, "银联"), a);
        });
        main.addJob("pay accounts", PayChannelJobs::accounts);
    }

    static OrderBean order(String appId, int payType, String desc) {
        return new OrderBean(appId.trim(), "song", new Paytype_Schema(payType, desc));
    }

    static void accounts(MainActivity a, String input) {
        ContentResolver cr = a.getContentResolver();
        for (String entry : input.split(",")) {
            String e = entry.trim();
            if (e.startsWith("-")) {
                cr.delete(AccountContract.Account.CONTENT_URI, "appid=? AND username=?", new String[]{ACCOUNT_APP, e.substring(1)});
            } else if (e.contains(":")) {
                ContentValues v = new ContentValues();
                v.put("username", e.substring(0, e.indexOf(':')));
                v.put("appid", ACCOUNT_APP);
                v.put("accesstoken", e.substring(e.indexOf(':') + 1));
                v.put("modified", System.currentTimeMillis());
                if (cr.update(AccountContract.Account.CONTENT_URI, v, "appid=? AND username=?",
                        new String[]{ACCOUNT_APP, v.getAsString("username")}) == 0) {
                    cr.insert(AccountContract.Account.CONTENT_URI, v);
                }
            }
        }
        try (Cursor c = cr.query(AccountContract.Account.CONTENT_URI, new String[]{"_id", "username", "accesstoken"},
                "appid=?", new String[]{ACCOUNT_APP}, "_id")) {
            a.show(c.getCount() + " accounts");
            while (c.moveToNext()) {
                a.show(c.getLong(0) + " " + c.getString(1) + " " + c.getString(2));
            }
        }
    }

    /** Shows each report of a pay channel as a line. */
    static final class Shown implements PayCallback {
        private final MainActivity a;

        Shown(MainActivity a) {
            this.a = a;
        }

        @Override
        public void OnorderSuccess() {
            a.show("order placed");
        }

        @Override
        public void onOrderFail(String orderID, int code, String msg, String payInfo) {
            a.show("order failed " + orderID + " " + code + " " + msg);
        }

        @Override
        public void onOrderFail(String orderID, int code, String msg, String payInfo, String viewSchema) {
            onOrderFail(orderID, code, msg, payInfo);
        }

        @Override
        public void onQueryPrev(String orderID, Paytype_Schema payType, int code, String msg) {
            a.show("earlier order " + orderID + " " + code + " " + msg);
        }

        @Override
        public void onPaySuccess(String orderID, String viewSchema) {
            a.show("paid " + orderID);
        }

        @Override
        public void onPayCancel(int code) {
            a.show("pay cancelled " + code);
        }

        @Override
        public void onPaying(String orderID, String viewSchema) {
            a.show("paying " + orderID);
        }

        @Override
        public void onPayFail(String orderID, int code, String msg, String viewSchema) {
            a.show("pay failed " + orderID + " " + code + " " + msg);
        }

        @Override
        public void update(int state) {
            a.show("update " + state);
        }

        @Override
        public void updateOrderID(String orderID) {
            a.show("order " + orderID);
        }
    }
}
