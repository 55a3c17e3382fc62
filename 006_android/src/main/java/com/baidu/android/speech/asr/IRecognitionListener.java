package com.baidu.android.speech.asr;

import android.os.Bundle;

import java.util.List;

/**
 * Callbacks of RecognizerImpl, delivered on its event thread. Results are lists of
 * RecognitionResult.
 */
public interface IRecognitionListener {
    public void onReadyForSpeech(Bundle params);

    public void onBeginningOfSpeech();

    public void onVoiceLevelChanged(int level);

    public void onEndOfSpeech();

    public void onPartialResults(List results);

    public void onResults(List results);

    public void onError(int error);
}
