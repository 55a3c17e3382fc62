/*
 * Clickable text span that opens the safety tips page in WebViewActivity and draws itself in the
 * link colour with no underline.
 */
package com.baidu.android.pay.ui;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.android.pay.resource.ResourceUtil;

final class BindSafeTipSpan extends ClickableSpan {
    final BindBaseActivity activity;

    BindSafeTipSpan(BindBaseActivity paramBindBaseActivity) {
        this.activity = paramBindBaseActivity;
    }

    public final void onClick(View paramView) {
        // The intent carries three extras: the origin code 1000, the page address and the title
        // resource name. The explicit class set below picks the target activity, not the MAIN
        // action.
        Intent localIntent = new Intent("android.intent.action.MAIN", null);
        localIntent.putExtra("intent_from", 1000);
        localIntent.putExtra("jump_url", "https://wallet.example/content/mywallet/h5/safe_tips.html");
        localIntent.putExtra("webview_title", "ebpay_safe_tip");
        localIntent.setClass(this.activity, WebViewActivity.class);
        this.activity.startActivity(localIntent);
    }

    /**
     * The text layout calls updateDrawState before drawing the span. Overriding it here drops
     * ClickableSpan's default underline.
     */
    public final void updateDrawState(TextPaint paramTextPaint) {
        paramTextPaint.setColor(ResourceUtil.getColor(this.activity.getBaseContext(), "ebpay_text_link_nomal"));
        paramTextPaint.setUnderlineText(false);
    }
}
