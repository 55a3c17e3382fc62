/*
 * Engine contract used by SpeechSynthesizer; progress is reported through the ProgressDispatcher
 * given to setCallback.
 */
package com.baidu.android.speech.tts;

import java.util.Locale;

public interface Synthesizer {
    void setCallback(ProgressDispatcher dispatcher);

    boolean setLanguage(Locale locale, String modelPath);

    void setPitch(float pitch);

    void setSpeed(float speed);

    void setVolume(float volume);

    void shutdown();

    void speak(String text);
}
