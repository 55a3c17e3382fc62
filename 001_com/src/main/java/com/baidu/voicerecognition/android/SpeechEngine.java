/*
 * Abstract base for engines that take audio through processAudio and report progress by posting
 * integer codes to a Handler, with the engine as the message object. setHandler must run before
 * postMessage, which otherwise throws NullPointerException.
 */
package com.baidu.voicerecognition.android;

import android.os.Handler;

import java.util.List;

public abstract class SpeechEngine
{
	private Handler handler;

	public abstract void processAudio(byte[] data, boolean isEnd, boolean flush);

	public abstract void finish();

	public abstract RecordData getSession();

	final void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	protected final void postMessage(int message)
	{
		handler.obtainMessage(message, this).sendToTarget();
	}

	int getType()
	{
		return 0;
	}

	public void reset()
	{
	}

	List getExtraFields()
	{
		return null;
	}

}
