/*
 * Handles the server's reply to one sent message. It records the server id or the failure on the
 * message, tells the listener, and then stores the message in MessageStore whatever the status
 * was.
 */
package com.baidu.android.feedback.message;

import com.baidu.android.feedback.FeedbackListener;
import com.baidu.android.feedback.db.MessageStore;
import com.baidu.android.feedback.request.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class FBSendCallback implements ResponseCallback {
	final FeedbackListener listener;
	final FBMessage message;
	final FBMessageManager owner;

	FBSendCallback(FBMessageManager owner, FBMessage message,
			FeedbackListener listener) {
		this.owner = owner;
		this.message = message;
		this.listener = listener;
	}

	public void onResponse(int status, String responseString) {
		if (status == 0) {
			long msgId = 0;
			try {
				JSONObject jsonObj = new JSONObject(responseString);
				// Expects a JSON object with response_params.msg_id; any parse error leaves msgId
				// at 0 but still reports success.
				JSONObject response = jsonObj.getJSONObject("response_params");
				msgId = response.getLong("msg_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			message.setMsgId(msgId);

			// status 0 sent just now
			if (listener != null) {
				listener.onSendResult(0, message);
			}
		} else {
			message.setSendOk(false);
			if (listener != null) {
				listener.onSendResult(status, message);
			}
		}
		// Runs after the listener call on both paths, so failed sends are stored as well, with
		// sendOk false.
		MessageStore.insertMessage(owner.context, message);
	}

}
