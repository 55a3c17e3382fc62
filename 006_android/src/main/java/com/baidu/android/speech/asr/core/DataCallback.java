package com.baidu.android.speech.asr.core;

/**
 * Receives data that a recognition or wake-up task hands out.
 */
public interface DataCallback {
    public void onData(RecognitionData data);
}
