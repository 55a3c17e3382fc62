/*
 * Endpoint callbacks for speech start, speech end and integer error codes.
 */
package com.baidu.android.speech.asr.engine;

public interface IVadListener {
    public void onSpeechStart();
    public void onSpeechEnd();
    public void onError(int error);
}
