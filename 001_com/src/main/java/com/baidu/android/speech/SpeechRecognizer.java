/*
 * Public entry point for recognition. A lazily created instance wraps a SpeechRecognizerImpl built
 * from the first Context passed in, and each call forwards to that engine. Clients register a
 * RecognitionListener, start with a mode and an options Bundle, then stop or cancel. EXTRA_
 * constants are string keys and the ERROR_ constants are the integer codes 1 to 7.
 */
package com.baidu.android.speech;

import android.content.Context;
import android.os.Bundle;

public class SpeechRecognizer {

    public static final String EXTRA_CONFIDENCE_SCORES = "confidence_scores";

    public static final String EXTRA_PROMPT_SOUND_BEGINNING_OF_SPEECH = "prompt_sound_beginning_of_speech";

    public static final String EXTRA_PROMPT_SOUND_END_OF_SPEECH = "prompt_sound_end_of_speech";

    public static final String EXTRA_RESULTS_RECOGNITION = "results_recognition";

    public static final String EXTRA_SOUND_SAMPLE_RATE = "sound_sample_rate";

    public static final String EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS = "speech_input_complete_silence_length_millis";

    public static final String EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS = "speech_input_minium_length_millis";

    public static final String EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS = "speech_input_possibly_complete_silence_length_millis";

    public static final String EXTRA_TEXT_COMMAND = "text_command";

    public static final int ERROR_AUDIO = 3;

    public static final int ERROR_CLIENT = 5;

    public static final int ERROR_NETWORK = 2;

    public static final int ERROR_NETWORK_TIMEOUT = 1;

    public static final int ERROR_NO_MATCH = 7;

    public static final int ERROR_SERVER = 4;

    public static final int ERROR_SPEECH_TIMEOUT = 6;

    private static SpeechRecognizer instance;

    private SpeechRecognizerImpl engine;

    /**
     * Later calls return the existing instance and ignore their Context argument.
     */
    public static SpeechRecognizer getInstance(Context context) {
        if (null == instance) {
            instance = new SpeechRecognizer(context);
        }
        return instance;
    }

    private SpeechRecognizer(Context context) {
        engine = new SpeechRecognizerImpl(context);
    }

    public void setRecognitionListener(RecognitionListener listener) {
        engine.setRecognitionListener(listener);
    }

    /**
     * mode and options are passed unchanged to the engine's startRecognition.
     */
    public void startListening(int mode, Bundle options) {
        engine.startRecognition(mode, options);
    }

    public void stopListening() {
        engine.stopListening();
    }

    public void cancel() {
        engine.cancel();
    }

    /**
     * Calls a static destroy on SpeechRecognizerImpl rather than acting on this engine; the
     * instance field stays set, so getInstance keeps returning this object.
     */
    public void destroy() {
        SpeechRecognizerImpl.destroy();
    }

    /**
     * A non-static inner class that holds only constants, so its values are read as
     * SpeechRecognizer.SpeechMode.VOICE_TO_TEXT with no instance needed.
     */
    public class SpeechMode {
        public static final int VOICE_TO_COMMAND = 2;

        public static final int VOICE_TO_TEXT = 1;
    }

    /**
     * RATE8K and RATE16K are the codes 1 and 2, not rates in hertz, unlike the 8000 default held
     * by SpeechParameters.
     */
    public class SampleRate {
        /**
         * 8k音频采样率
         */
        public static final int RATE8K = 1;

        /**
         * 16k音频采样率
         */
        public static final int RATE16K = 2;

    }
}
