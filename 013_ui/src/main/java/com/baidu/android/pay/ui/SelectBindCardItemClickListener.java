/*
 * Handles a tap on a card row. It records the position as the selected index, asks the adapter to
 * refresh, and then passes the same position to selectCard.
 */
package com.baidu.android.pay.ui;

import android.view.View;
import android.widget.AdapterView;

final class SelectBindCardItemClickListener implements AdapterView.OnItemClickListener {
    final SelectBindCardActivity activity;

    SelectBindCardItemClickListener(SelectBindCardActivity paramSelectBindCardActivity) {
        this.activity = paramSelectBindCardActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        // This is a list position. In filter mode it becomes an index into bondCards only after
        // mapping through cardIndexes.
        this.activity.selectedIndex = paramInt;
        this.activity.adapter.notifyDataSetChanged();
        this.activity.selectCard(this.activity.selectedIndex);
    }
}
