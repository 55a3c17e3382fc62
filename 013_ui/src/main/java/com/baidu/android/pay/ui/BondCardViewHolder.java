package com.baidu.android.pay.ui;

import android.widget.TextView;

/** The views of a BondCardAdapter row. */
final class BondCardViewHolder {
    TextView bankName;
    TextView cardNo;
}
