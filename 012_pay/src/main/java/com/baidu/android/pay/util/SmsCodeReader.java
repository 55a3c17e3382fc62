/*
 * Reads the newest message in the SMS inbox and keeps only its digits as the code. It stores the
 * code on the shared SmsContent, shows it in codeView if one is set, and records a statistics
 * event.
 */
package com.baidu.android.pay.util;

import android.database.Cursor;
import android.net.Uri;

import com.baidu.android.account.util.StatServiceEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SmsCodeReader implements Runnable {
	final SmsContent content;

	SmsCodeReader(SmsContent content) {
		this.content = content;
	}

	@Override
	public void run() {
		// 读取手机短信内容
		Uri inboxUri = Uri.parse("content://sms/inbox");
		Cursor c = null;
		String[] projection = new String[] { "_id", "address", "body", "read" };
		try {
			// Sorting by date descending makes the first row the most recent message; if the query
			// fails, c stays null and nothing else happens.
			c = content.context.getContentResolver().query(inboxUri, projection, null, null,
					"date desc");
		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.moveToFirst();
				if (c.moveToFirst()) {
					String sms = c.getString(c.getColumnIndex("body"));
					// 从短信提取数字

					Matcher matcher = Pattern.compile("[^0-9]").matcher(sms.toString());
					content.smsCode = matcher.replaceAll("").trim().toString();
					if (content.codeView != null) {
						content.codeView.setText(content.smsCode);
					}
					PayStatisticsUtil.onEvent(content.context, StatServiceEvent.RECOGNIZE_SMS, "");
				}
			}
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {

			}
		}
	}
}
