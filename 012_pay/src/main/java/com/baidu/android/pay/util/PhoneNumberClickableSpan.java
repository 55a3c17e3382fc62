/*
 * Clickable text span used with IdentifyCodeGetFailDialog. It draws in a resource-defined link
 * color with no underline and, when tapped, opens the dialer with a number taken from its stored
 * string.
 */
package com.baidu.android.pay.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.android.pay.resource.ResourceUtil;

class PhoneNumberClickableSpan extends ClickableSpan {
	final IdentifyCodeGetFailDialog dialog;
	private final String phoneNumber;

	PhoneNumberClickableSpan(IdentifyCodeGetFailDialog dialog, String phoneNumber) {
		this.dialog = dialog;
		this.phoneNumber = phoneNumber;
	}

	public void updateDrawState(TextPaint ds) {
		ds.setColor(ResourceUtil.getColor(dialog.getContext(), "ebpay_text_link_nomal"));
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View v) {
		if (phoneNumber != null) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phoneNumber.substring(16, phoneNumber.length())));
			dialog.getContext().startActivity(intent);
		}
	}

}
