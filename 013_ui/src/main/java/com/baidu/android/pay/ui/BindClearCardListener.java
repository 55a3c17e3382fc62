/*
 * Empties the card number field on the bind screen when tapped. It only clears that text and
 * changes no other state.
 */
package com.baidu.android.pay.ui;

import android.view.View;

final class BindClearCardListener implements View.OnClickListener {
    final BindBaseActivity activity;

    BindClearCardListener(BindBaseActivity paramBindBaseActivity) {
        this.activity = paramBindBaseActivity;
    }

    public final void onClick(View paramView) {
        this.activity.mCardNo.setText("");
    }
}
