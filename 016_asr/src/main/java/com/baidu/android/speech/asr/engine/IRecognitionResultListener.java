/*
 * Delivers partial and final results as Bundles, plus integer error codes.
 */
package com.baidu.android.speech.asr.engine;

import android.os.Bundle;

/**
 * 语音识别结果回调。
 * 
 */
public interface IRecognitionResultListener {
    public void onPartialResults(Bundle results);
    public void onResults(Bundle results);
    public void onError(int error);
}
