/*
 * Callbacks that receive a wake-up word as a String, or an integer error code.
 */
package com.baidu.android.speech.asr.engine;

public interface IWakeUpStatusListener {
    public void onError(int error);
    public void onWakeUp(String word);
}
