/*
 * Closes the activity's dialog with id 3 and then reports a pay error to the calling client, with
 * code 1 and the activity's stored pay state.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.account.util.GlobalUtil;

final class BasePayErrorListener implements View.OnClickListener {
    final BasePayActivity activity;

    BasePayErrorListener(BasePayActivity paramBasePayActivity) {
        this.activity = paramBasePayActivity;
    }

    public final void onClick(View paramView) {

        GlobalUtil.safeDismissDialog(this.activity, 3);
        // If no pay result has been stored yet, a new PayStateContent holding only the current
        // order number is created and kept on the activity, so the client callback never receives
        // null.
        if (this.activity.mPayContent == null) {
            this.activity.mPayContent = new PayStateContent();
            this.activity.mPayContent.order_no = this.activity.mOrderNo;
        }
        this.activity.callBackClientError(1,this.activity.mPayContent);
    }
}
