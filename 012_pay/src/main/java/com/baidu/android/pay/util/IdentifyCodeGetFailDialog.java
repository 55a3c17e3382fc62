package com.baidu.android.pay.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.baidu.android.pay.resource.ResourceUtil;
import com.baidu.android.pay.view.BaseDialog;

/**
 * Help when the SMS code does not come: the tip ebpay_sms_help_tip (16 characters) and the
 * service number, which dials when tapped.
 */
public class IdentifyCodeGetFailDialog extends BaseDialog {

    public IdentifyCodeGetFailDialog(Context context) {
        super(context);
        String tip = ResourceUtil.getString(context, "ebpay_sms_help_tip")
                + ResourceUtil.getString(context, "ebpay_help_phone_no");
        SpannableString text = new SpannableString(tip);
        text.setSpan(new PhoneNumberClickableSpan(this, tip), 16, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView view = new TextView(context);
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        setContentLayout(view);
        setTitleText(ResourceUtil.getString(context, "ebpay_sms_help_title"));
    }
}
