package com.baidu.android.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.baidu.android.pay.data.PayDataCache;
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.resource.ResUtils;

/**
 * Lists the bound cards (extra "has_binded_card", else the wallet's), filtered at a tap to those
 * whose holder's info is missing, and returns the chosen one as "extra_bond_card".
 */
public class SelectBindCardActivity extends BaseActivity {

    BondCard[] bondCards;
    int[] cardIndexes;
    int cardCount;
    boolean filterMode;
    int selectedIndex = -1;
    BondCardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object cards = getIntent().getSerializableExtra("has_binded_card");
        bondCards = cards instanceof BondCard[] ? (BondCard[]) cards : PayDataCache.getInstance().getCardsForPay();
        cardIndexes = new int[bondCards.length];
        for (int i = 0; i < bondCards.length; i++) {
            if (!bondCards[i].isCompled()) {
                cardIndexes[cardCount++] = i;
            }
        }
        initView("ebpay_select_bind_card");
        setTitleText("ebpay_select_card");
        initEvent();
    }

    @Override
    public void initEvent() {
        super.initEvent();
        adapter = new BondCardAdapter(this, this);
        ListView list = (ListView) findViewById(ResUtils.getId(this, "card_list"));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new SelectBindCardItemClickListener(this));
        findViewById(ResUtils.getId(this, "btn_filter")).setOnClickListener(new SelectBindCardClickListener(this));
    }

    /** Shows only the cards to complete, or all of them again. */
    void toggleFilter() {
        filterMode = !filterMode;
        adapter.notifyDataSetChanged();
    }

    /** Returns the card at the list position. */
    void selectCard(int position) {
        Intent data = new Intent();
        data.putExtra("extra_bond_card", (BondCard) adapter.getItem(position));
        setResult(RESULT_OK, data);
        finish();
    }
}
