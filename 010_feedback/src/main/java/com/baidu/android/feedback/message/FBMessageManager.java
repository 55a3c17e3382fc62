package com.baidu.android.feedback.message;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.feedback.FeedbackListener;
import com.baidu.android.feedback.db.MessageStore;
import com.baidu.android.feedback.request.RequestManager;

import java.util.Iterator;
import java.util.List;

public class FBMessageManager {
	Context context;
	
	private static FBMessageManager instance;
	private RequestManager requestManager;

	public FBMessageManager(Context context) {
		this.context = context;
		requestManager = RequestManager.getInstance(context);
	}

	/**
	 * Get the singleton of FBMessageManager
	 */
	public synchronized static FBMessageManager getInstance(Context context) {
		// Only the first caller's context is kept. Later calls get the same instance whatever
		// context they pass.
		if (instance == null) {
			instance = new FBMessageManager(context);
		}

		return instance;
	}
	
	public void setSessionId(String sessionId) {
		requestManager.setApiKey(sessionId);
	}

	/**
	 * Send the stored user and push info to the server
	 * 
	 */
	public void sendInfo() {
		requestManager.sendInfo(null);
	}

	/**
	 * Send feedback to server
	 * 
	 * @param msgBody
	 * @param feedbackListener
	 */
	public void sendFeedback(String msgBody, FeedbackListener feedbackListener) {
		if (TextUtils.isEmpty(msgBody)) {
			return;
		}

		FBMessage msg = new FBMessage();
		msg.setFrom(FBMessage.FBMESSAGE_FROM_USER);
		// Text is cut to its first 300 characters before it is stored or sent, so the local copy
		// matches the request.
		if (msgBody.length() > 300) {
			msgBody = msgBody.substring(0, 300);
		}
		msg.setMsgBody(msgBody);
		// The user's own message counts as read at once.
		msg.setRead(true);
		msg.setTime(System.currentTimeMillis());
		requestManager.sendMessage(msgBody, new FBSendCallback(this, msg, feedbackListener));
	}

	/**
	 * Fetch messages from the local database when enough are stored,
	 * otherwise from the server
	 * 
	 * @param beginId
	 * @param count
	 * @param latest
	 * @param feedbackListener
	 */
	public void fetchFeedback(int beginId, int count, boolean latest,
			FeedbackListener feedbackListener) {
		// A begin id of 0 or less skips the local database and always asks the server.
		if (beginId > 0) {
			// One extra row is requested only to detect older history. For example, count 50 that
			// returns 51 rows reports 50 messages with hasMoreHistory true.
			List msgList = MessageStore.queryMessages(context, beginId, count
					+ 1, latest);
			// If fewer than count rows are stored locally, the server is asked instead.
			if (msgList != null && msgList.size() >= count) {
				boolean hasMoreHistory = msgList.size() > count;
				if (hasMoreHistory) {
					msgList.remove(count);
				}
				feedbackListener.onFetchResult(0, msgList, hasMoreHistory);
				return;
			}
		}

		// query more messages from server
		requestManager.fetchMessages(
				beginId,
				latest,
				count + 1,
				new FBFetchCallback(this, beginId, count, latest,
						feedbackListener));
	}

	/**
	 * Save messages to database
	 * 
	 * @param messages
	 */
	protected void saveMessages(List messages) {
		Iterator iterator = messages.iterator();
		while (iterator.hasNext()) {
			FBMessage msg = (FBMessage) iterator.next();
			FBMessage local = MessageStore.queryMessage(context, msg.getMsgId());
			// A message already stored under the same msgId is updated through its queue id.
			// Others are inserted, so repeated fetches do not add duplicates.
			if (local != null && local.getMsgId() == msg.getMsgId()) {
				// update
				MessageStore.updateMessage(context, local.getQueueId(), msg);
			} else {
				// insert
				MessageStore.insertMessage(context, msg);
			}
		}
	}
}
