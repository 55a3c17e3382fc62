/*
 * Playback engine contract used by TextToSpeechImpl; it reports progress through a
 * TtsCallbackDispatcher and adds stop, isSpeaking and utterance ids.
 */
package com.baidu.android.speech.tts;

import java.util.Locale;

public interface SpeechBackend {
    boolean isSpeaking();

    void setCallback(TtsCallbackDispatcher dispatcher);

    boolean setLanguage(Locale locale, String model);

    void setPitch(float pitch);

    void setSpeed(float speed);

    void setUtteranceId(String id);

    void setVolume(float volume);

    void shutdown();

    void speak(String text);

    void stop();
}
