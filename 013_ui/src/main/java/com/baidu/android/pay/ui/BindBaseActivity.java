package com.baidu.android.pay.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pay.resource.ResUtils;

/**
 * The base of the bind-card screens: the card number field with its clear button, and the tip
 * line whose links open the safety tips and the wallet's terms.
 */
public abstract class BindBaseActivity extends BasePayActivity {

    EditText mCardNo;

    @Override
    public void initView(String layoutName) {
        super.initView(layoutName);
        mCardNo = (EditText) findViewById(ResUtils.getId(this, "card_no"));
        TextView tip = (TextView) findViewById(ResUtils.getId(this, "bind_tip"));
        String safe = ResUtils.getStringResByName(this, "ebpay_safe_tip");
        String terms = ResUtils.getStringResByName(this, "ebpay_bind_terms");
        SpannableString text = new SpannableString(safe + "  " + terms);
        text.setSpan(new BindSafeTipSpan(this), 0, safe.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new BindWebLinkSpan(this), text.length() - terms.length(), text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tip.setText(text);
        tip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void initEvent() {
        super.initEvent();
        findViewById(ResUtils.getId(this, "card_clear")).setOnClickListener(new BindClearCardListener(this));
    }
}
