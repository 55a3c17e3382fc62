/*
 * Turns feedback callbacks into messages on the activity's handler, so that the list is changed
 * only inside MessageHandler.handleMessage.
 */
package com.baidu.android.feedback.ui;

import android.os.Message;

import com.baidu.android.feedback.FeedbackListener;
import com.baidu.android.feedback.message.FBMessage;

import java.util.List;

class ActivityFeedbackListener implements FeedbackListener {
	final FeedbackActivity activity;
	
	ActivityFeedbackListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	public void onSendResult(int status, FBMessage message) {
		if (status == 0) {
			Message msg = activity.handler.obtainMessage(
					MessageHandler.MESSAGE_TYPE_MESSAGE);
			msg.obj = message;
			msg.sendToTarget();
		} else {
			Message msg = activity.handler.obtainMessage(
					MessageHandler.MESSAGE_TYPE_TOAST);
			msg.sendToTarget();
		}
	}
	
	/**
	 * Ignores status and hasMoreHistory; local fallback results (status 4) are shown like server
	 * results.
	 */
	public void onFetchResult(int status, List messages,
			boolean hasMoreHistory) {
		// Null or empty lists post nothing, so an empty history leaves the screen unchanged.
		if (messages != null && messages.size() > 0) {
			Message msg = activity.handler.obtainMessage(
					MessageHandler.MESSAGE_TYPE_HISTORY_MESSAGE);
			msg.obj = messages;
			msg.sendToTarget();
		}
	}
}
