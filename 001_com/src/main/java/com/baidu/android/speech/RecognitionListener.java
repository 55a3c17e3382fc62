/*
 * Callback interface a client registers through SpeechRecognizer.setRecognitionListener to receive
 * speech progress, audio level, partial and final results, events and integer error codes.
 */
package com.baidu.android.speech;

import android.os.Bundle;

public interface RecognitionListener {

    public void onBeginningOfSpeech();

    public void onBufferReceived(byte[] buffer);

    public void onEndOfSpeech();

    public void onError(int error);

    public void onEvent(int eventType, Bundle params);

    public void onPartialResults(Bundle partialResults);

    public void onReadyForSpeech(Bundle params);

    public void onResults(Bundle results);

    public void onRmsChanged(float rmsdB);
}
