/*
 * Clickable text span that opens WebViewActivity, drawn like BindSafeTipSpan in the link colour
 * with no underline.
 */
package com.baidu.android.pay.ui;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.android.pay.resource.ResourceUtil;

final class BindWebLinkSpan extends ClickableSpan {
    final BindBaseActivity activity;

    BindWebLinkSpan(BindBaseActivity paramBindBaseActivity) {
        this.activity = paramBindBaseActivity;
    }

    public final void onClick(View paramView) {
        // No extras are attached, unlike BindSafeTipSpan, so WebViewActivity receives only the
        // explicit component.
        Intent localIntent = new Intent(this.activity, WebViewActivity.class);
        this.activity.startActivity(localIntent);
    }

    public final void updateDrawState(TextPaint paramTextPaint) {
        // The colour is looked up by resource name on every draw, through the activity's base
        // context.
        paramTextPaint.setColor(ResourceUtil.getColor(this.activity.getBaseContext(), "ebpay_text_link_nomal"));
        paramTextPaint.setUnderlineText(false);
    }
}
