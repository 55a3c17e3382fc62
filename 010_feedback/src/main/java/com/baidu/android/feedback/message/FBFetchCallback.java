/*
 * Turns the server's answer to a message fetch into one result for a FeedbackListener. On success
 * (status 0) the parsed messages are saved through the owning FBMessageManager, and the page is
 * then read back from MessageStore. On any other status the page is read from the local store
 * alone and reported with status 4. Both paths ask the store for one row more than count, so that
 * an extra row can signal older history.
 */
package com.baidu.android.feedback.message;

import com.baidu.android.feedback.FeedbackListener;
import com.baidu.android.feedback.db.MessageStore;
import com.baidu.android.feedback.request.ResponseCallback;
import com.baidu.android.feedback.util.MessageParser;

import java.util.List;

class FBFetchCallback implements ResponseCallback {
	final int beginId;
	final int count;
	final boolean descending;
	final FeedbackListener listener;
	final FBMessageManager owner;
	
	FBFetchCallback(FBMessageManager owner, int beginId, int count, 
			boolean latest, FeedbackListener listener) {
		this.owner = owner;
		this.beginId = beginId;
		this.count = count;
		this.descending = latest;
		this.listener = listener;
	}
	
	public void onResponse(int status, String responseString) {
		List messages;
		if (status == 0) {
			messages = MessageParser.parseMessages(responseString);
			// An empty or unparsable reply is reported as success with a null list, without
			// reading the local store.
			if (messages != null && messages.size() > 0) {
				// save messages to database
				owner.saveMessages(messages);

				// fetch latest messages from database
				messages = MessageStore.queryMessages(owner.context, 
						beginId, count + 1, descending);
				
				boolean hasMoreHistory = false;
				
				// Example: count 50 asks for 51 rows; if 51 come back, the row at index 50 is
				// dropped and hasMoreHistory is true.
				if (messages != null && messages.size() > 0 && messages.size() > count) {
					// count is an int, so this removes by index, not by object.
					messages.remove(count);
					hasMoreHistory = true;
				}
				// status 0 fetch result if succ
				listener.onFetchResult(0, messages, hasMoreHistory);
			} else {
				listener.onFetchResult(0, null, false);
			}
			return;
		}

		// fetch latest messages from database
		messages = MessageStore.queryMessages(owner.context, 
				beginId, count + 1, descending);
		
		boolean hasMoreHistory = false;
		
		if (messages != null) {
			if (messages.size() > count) {
				messages.remove(count);
				hasMoreHistory = true;
			}
		} 

		// status 4 read local result
		listener.onFetchResult(4, messages, hasMoreHistory);
	}
	
}
