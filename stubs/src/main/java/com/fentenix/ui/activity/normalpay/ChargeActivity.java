// Stand-in for the fentenix pay SDK core (outside product): its pay hub, the core's subclass of
// PayBaseActivity. It runs the order's pay channel; SDKMain turns the channel's reports into the
// message codes that PayBaseActivity hands on to the app's IPayResultCallback.
package com.fentenix.ui.activity.normalpay;

import android.os.Bundle;
import android.widget.TextView;

import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.pay.channel.oneclickpay.OnekeyPayHandler;
import com.fentenix.pay.channel.smspay.SMSPayHandler;
import com.fentenix.pay.channel.uppay.UpPayHandler;
import com.fentenix.pay.channel.weixinpay.WeixinPayHandler;
import com.fentenix.sdk.main.SDKMain;
import com.fentenix.ui.activity.PayBaseActivity;

public class ChargeActivity extends PayBaseActivity {
    public static final String ORDER = "order";
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = new TextView(this);
        setContentView(text);
        initData();
        OrderBean order = (OrderBean) getIntent().getSerializableExtra(ORDER);
        if (order != null) {
            text.append("paying " + order + "\n");
            SDKMain.getInstance().runChannel(this, order, channel(order.getPayChannel().PayType));
        }
    }

    static PayChannelInterface channel(int payType) {
        switch (payType) {
            case 4:
                return new OnekeyPayHandler();
            case 5:
                return new WeixinPayHandler();
            case 6:
            case 7:
                return new UpPayHandler();
            default:
                return new SMSPayHandler();
        }
    }

    @Override
    protected void initData() {
        text.append("pay types:");
        for (Paytype_Schema s : SDKMain.getInstance().getChargeType()) {
            text.append(" " + s.PayType + " " + s.PayTypeDesc);
        }
        text.append("\n");
    }

    @Override
    protected void onAccountError(String message) {
        text.append("account: " + message + "\n");
    }

    @Override
    protected void onCardError(String message) {
        text.append("card: " + message + "\n");
    }
}
