/*
 * Plain holder for one feedback message, with its text, sender code, read flag, time, server id
 * and local store id. The sender code picks the chat side in MessageAdapter, and the time decides
 * whether a time stamp is shown.
 */
package com.baidu.android.feedback.message;

public class FBMessage {
	public static final int FBMESSAGE_FROM_USER = 1;
	public static final int FBMESSAGE_FROM_DEVELOPER = 2;
	
	private String msgBody;
	/**
	 * Sender code is 1 for user or 2 for developer; new messages default to the user side.
	 */
	private int from = FBMESSAGE_FROM_USER;
	private boolean hasRead = false;	
	private long timestamp;
	/**
	 * Stays 0 until FBSendCallback copies the id from the server's reply, and also stays 0 if that
	 * reply cannot be parsed.
	 */
	private long msgId = 0;
	/**
	 * FBMessageManager passes this store id back to MessageStore.updateMessage when it overwrites
	 * a stored copy.
	 */
	private long queueId = 0;
	/**
	 * True by default; FBSendCallback clears it when the send status is not 0.
	 */
	private boolean sendOk = true;
	
	
	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}

	public int from() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public boolean hasRead() {
		return hasRead;
	}

	public void setRead(boolean hasRead) {
		this.hasRead = hasRead;
	}

	public long getTime() {
		return timestamp;
	}

	public void setTime(long time) {
		this.timestamp = time;
	}
	
	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public boolean isSendOk() {
		return sendOk;
	}

	public void setSendOk(boolean sendOk) {
		this.sendOk = sendOk;
	}

	public long getQueueId() {
		return queueId;
	}

	public void setQueueId(long queueId) {
		this.queueId = queueId;
	}


	public String toString() {
		String content = "FBMessage: \n";
		content += "msgId=" + msgId;
		content += ", from=" + from;
		content += ", hasRead=" + hasRead;
		content += ", queueId=" + queueId;
		content += ", time=" + timestamp;
		content += ", msgBody=" + msgBody;
		content += ", sendOk=" + sendOk;
		content += ", queueId=" + queueId;
		return content;
	}
}
