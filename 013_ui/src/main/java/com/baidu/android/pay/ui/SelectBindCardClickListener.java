/*
 * Toggles the card list filter on SelectBindCardActivity. BondCardAdapter reads the resulting
 * filterMode and index table when it next builds rows.
 */
package com.baidu.android.pay.ui;

import android.view.View;

final class SelectBindCardClickListener implements View.OnClickListener {
    final SelectBindCardActivity activity;

    SelectBindCardClickListener(SelectBindCardActivity paramSelectBindCardActivity) {
        this.activity = paramSelectBindCardActivity;
    }

    public final void onClick(View paramView) {
        this.activity.toggleFilter();
    }
}
