/*
 * Receives start, done and error notifications, each identified by an utterance id.
 */
package com.baidu.android.speech.tts;

public interface UtteranceProgressListener {

	public void onStart(String id);

	public void onDone(String id);

	public void onError(String id);
}
