/*
 * Runs on the activity's handler thread and applies the three message kinds to FeedbackActivity. A
 * single message is appended, the input is cleared and the list scrolls to it. A history list is
 * appended, and a network failure shows a toast.
 */
package com.baidu.android.feedback.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.android.feedback.message.FBMessage;

import java.util.List;

class MessageHandler extends Handler {
	/**
	 * Values of msg.what; ActivityFeedbackListener and FeedbackActivity post with these codes.
	 */
	public static final int MESSAGE_TYPE_MESSAGE = 0;
	public static final int MESSAGE_TYPE_HISTORY_MESSAGE = 1;
	public static final int MESSAGE_TYPE_TOAST = 2;
	

	final FeedbackActivity activity;

	MessageHandler(FeedbackActivity act) {
		activity = act; 
	};

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_TYPE_MESSAGE:// 显示收的消息
			if (null != msg.obj) {
				FBMessage message = (FBMessage) msg.obj;
				// Also used for the welcome text and for successful sends.
				activity.messages.add(message);
				activity.adapter.notifyDataSetChanged();
				activity.inputField.setText("");// clear input
				activity.listView.setSelection(activity.listView.getCount() - 1);// scroll to the last row
			}
			break;
		case MESSAGE_TYPE_HISTORY_MESSAGE:// 显示历史消息
			if (null != msg.obj) {
				List list = (List) msg.obj;
				// Walks the list from the end, so [c, b, a] is appended as a, b, c after any rows
				// already present; the adapter is refreshed and the list scrolled after each item.
				for (int i = list.size() - 1; i >= 0; i--) {
					activity.messages.add(list.get(i));
					activity.adapter.notifyDataSetChanged();
					activity.listView
							.setSelection(activity.listView.getCount() - 1);
				}

			}
			break;
		case MESSAGE_TYPE_TOAST:// network failure
			// Shown for any send status other than 0, with the same string that checkNetwork uses.
			Toast.makeText(activity.getApplicationContext(), 
					activity.getResId("bd_fb_net_fail_toast", "string"), Toast.LENGTH_SHORT)
						.show();
			
			break;
		default:
			break;
		}
	}
}
