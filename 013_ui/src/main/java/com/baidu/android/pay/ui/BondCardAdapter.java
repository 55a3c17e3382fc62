/*
 * List adapter that shows the user's bound cards for selection. It reads the card array, the
 * filter flag, the index table and the count directly from SelectBindCardActivity. getItem and
 * getView resolve a position through findCard, and getCount applies the same filter rules, so the
 * activity must keep bondCards, cardIndexes and cardCount consistent before calling
 * notifyDataSetChanged. Each row shows the bank name with a debit or credit suffix and a masked
 * card number, and a position with no card gets an empty TextView.
 */
package com.baidu.android.pay.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.android.pay.data.UserDataManager;
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.resource.ResourceUtil;

public final class BondCardAdapter extends BaseAdapter {
    final SelectBindCardActivity activity;
    /**
     * Built once from the context passed in and reused for every row.
     */
    private LayoutInflater inflater;

    public BondCardAdapter(SelectBindCardActivity paramSelectBindCardActivity, Context paramContext) {
        this.activity = paramSelectBindCardActivity;
        this.inflater = LayoutInflater.from(paramContext);
    }

    /**
     * Returns null in two cases: filter mode is on but UserDataManager reports no filtered cards,
     * or filter mode is off and bondCards is null or the position is past its end. In filter mode,
     * position 2 with cardIndexes {0, 3, 5} gives bondCards[5].
     */
    private BondCard findCard(int paramInt) {
        if (activity.filterMode) {
            // In filter mode the position is mapped through the filtered index table
            if (UserDataManager.getInstance().hasFilteredCards()) {
                return activity.bondCards[activity.cardIndexes[paramInt]];
            }
            return null;
        } else {
            if (activity.bondCards != null && paramInt < activity.bondCards.length)
                return activity.bondCards[paramInt];
        }
        return null;
    }

    /**
     * cardCount is used only when filter mode is on and filtered cards exist. Otherwise the count
     * falls back to the full array length, even with the filter flag set, and is 0 if there is no
     * array. With the flag set and no filtered cards, findCard returns null, so every row is an
     * empty TextView.
     */
    public final int getCount() {
        if (activity.filterMode && UserDataManager.getInstance().hasFilteredCards())
            return activity.cardCount;
        if (activity.bondCards != null)
            return activity.bondCards.length;
        return 0;
    }

    public final Object getItem(int paramInt) {
        return findCard(paramInt);
    }

    public final long getItemId(int paramInt) {
        // The id is just the position, so the same card can get a different id after the filter
        // changes.
        return (long) paramInt;
    }

    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        BondCard card = findCard(paramInt);
        if (card != null) {
            BondCardViewHolder holder;
            // A recycled view is reused only if its tag is a BondCardViewHolder. The placeholder
            // TextView made for a missing card has no such tag, so passing it in forces a fresh
            // inflate.
            if (paramView == null || !(paramView.getTag() instanceof BondCardViewHolder)) {
                holder = new BondCardViewHolder();
                // Inflated with a null parent, so layout params on the XML root are not resolved
                // against the list.
                paramView = this.inflater.inflate(ResourceUtil.getIdentifier(this.activity, "layout", "ebpay_list_item_bond_card_select"), null);
                holder.bankName = ((TextView) paramView.findViewById(ResourceUtil.getIdentifier(this.activity, "id", "tv_bank_name")));
                holder.cardNo = ((TextView) paramView.findViewById(ResourceUtil.getIdentifier(this.activity, "id", "tv_card_no")));
                paramView.setTag(holder);
            } else {
                holder = (BondCardViewHolder) paramView.getTag();
            }
            // card_type 2 gets the debit label and 1 the credit label. Any other value shows the
            // bank name alone.
            if (card.card_type == 2) {
                holder.bankName.setText(card.bank_name + ResourceUtil.getString(this.activity, "ebpay_pay_mode_debit"));
            } else if (card.card_type == 1) {
                holder.bankName.setText(card.bank_name + ResourceUtil.getString(this.activity, "ebpay_pay_mode_credit"));
            } else {
                holder.bankName.setText(card.bank_name);
            }
            // Only the last four digits of the card number are shown
            holder.cardNo.setText("");
            // Empty numbers, and numbers of four characters or fewer, leave the field blank. For
            // example, 6222001234567890 is shown as "   ****7890".
            if (!TextUtils.isEmpty(card.account_no)) {
                if (card.account_no.length() > 4)
                    holder.cardNo.setText("   ****" + card.account_no.substring(-4 + card.account_no.length()));
            }
        } else {
            // A bare TextView lets the list render a position that has no card. It has no tag, so
            // it is never reused as a card row.
            paramView = new TextView(this.activity);
        }
        return paramView;
    }
}
