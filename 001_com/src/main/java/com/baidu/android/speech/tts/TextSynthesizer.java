/*
 * Thin wrapper that forwards each call to one SpeechSynthesizer created from the given Context.
 * Only setLanguagePackage returns a value, and it passes on the synthesizer's result.
 */
package com.baidu.android.speech.tts;

import android.content.Context;

import java.util.Locale;

public class TextSynthesizer {
	private SpeechSynthesizer synthesizer;
	
	public TextSynthesizer(Context paramContext) {
		this.synthesizer = new SpeechSynthesizer(paramContext);
	}

	public void setVolume(float paramFloat) {
		this.synthesizer.setVolume(paramFloat);
	}

	/**
	 * The rate goes to the synthesizer's setSpeed without change.
	 */
	public void setSpeechRate(float paramFloat) {
		this.synthesizer.setSpeed(paramFloat);
	}

	public void setPitch(float paramFloat) {
		this.synthesizer.setPitch(paramFloat);
	}

	public boolean setLanguagePackage(Locale paramLocale, String paramString) {
		return this.synthesizer.setLanguage(paramLocale, paramString);
	}

	public void setSynthesisProgressListener(SynthesisProgressListener paramSynthesisProgressListener) {
		this.synthesizer.setListener(paramSynthesisProgressListener);
	}

	public void synthesizeText(String paramString) {
		this.synthesizer.speak(paramString);
	}

	public void shutdown() {
		this.synthesizer.shutdown();
	}
}
