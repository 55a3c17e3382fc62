// Stand-in for the fentenix pay SDK core (outside product): the contract of a pay channel plug-in.
package com.fentenix.interfaces;

import android.app.Activity;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;

public interface PayChannelInterface {
    void startPay(OrderBean orderBean, PayCallback callback, Activity activity);
}
