/*
 * Public text-to-speech facade in which each method forwards to one TextToSpeechImpl built from
 * the given Context and returns whatever that call returns. The queue modes, parameter key names
 * and SUCCESS/ERROR values are declared here, but no method in this class checks them itself.
 */
package com.baidu.android.speech.tts;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;

public class TextToSpeech {
	public static final int QUEUE_FLUSH = 0;
	public static final int QUEUE_ADD = 1;

	public static final String KEY_PARAM_UTTERANCE_ID = "utteranceId";
	public static final String KEY_PARAM_VOLUME = "volume";

	public static final int SUCCESS = 0;
	public static final int ERROR = -1;
	private TextToSpeechImpl impl;
	
	public TextToSpeech(Context context) {
		this.impl = new TextToSpeechImpl(context);
	}

	public void shutdown() {
		this.impl.shutdown();
	}

	public int speak(String text, int queueMode, HashMap params) {
		return this.impl.speak(text, queueMode, params);
	}

	public boolean isSpeaking() {
		return this.impl.isSpeaking();
	}
	
	public int stop() {
		return this.impl.stop();
	}

	/**
	 * The speech rate maps to the impl's setSpeed.
	 */
	public int setSpeechRate(float rate) {
		return this.impl.setSpeed(rate);
	}

	public int setPitch(float pitch) {
		return this.impl.setPitch(pitch);
	}

	public int setLanguagePackage(Locale locale, String pkg) {
		return this.impl.setLanguage(locale, pkg);
	}

	public int setOnUtteranceProgressListener(UtteranceProgressListener listener) {
		return this.impl.setProgressListener(listener);
	}
}
