/*
 * Public face of the speech dialog. It defines the Bundle key strings and the sample-rate and
 * speech-mode numbers that callers pass in, and otherwise forwards to SpeechDialogBase. setParams
 * stores the mode and bundle in the base class. When the bundle is non-null, it also copies the
 * bundle's "prompt_text" entry into the logo label, which the base class sets only for a non-empty
 * string. addContentView is overridden with an empty body, so any view passed to it is dropped.
 */
package com.baidu.android.speech.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class BaiduSpeechDialog extends SpeechDialogBase {
	public static final String RESULTS_RECOGNITION = "results_recognition";
	public static final String CONFIDENCE_SCORES = "confidence_scores";
	public static final String SOUND_SAMPLE_RATE = "sound_sample_rate";
	public static final String SPEECH_INPUT_MINIMUM_LENGTH_MILLIS = "speech_input_minium_length_millis";
	public static final String SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS = "speech_input_complete_silence_length_millis";
	public static final String SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS = "speech_input_possibly_complete_silence_length_millis";
	public static final String PROMPT_SOUND_BEGINNING_OF_SPEECH = "prompt_sound_beginning_of_speech";
	public static final String PROMPT_SOUND_END_OF_SPEECH = "prompt_sound_end_of_speech";
	public static final String TEXT_COMMAND = "text_command";
	public static final String PORMPT_TEXT = "prompt_text";

	public BaiduSpeechDialog(Context paramContext) {
		super(paramContext);
	}

	public void setDialogRecognitionListener(
			DialogRecognitionListener paramDialogRecognitionListener) {
		super.setDialogRecognitionListener(paramDialogRecognitionListener);
	}

	public void addContentView(View paramView,
			ViewGroup.LayoutParams paramLayoutParams) {
	}

	public void setParams(int paramInt, Bundle paramBundle) {
		super.setParams(paramInt, paramBundle);
		// A null bundle is still stored, and show later starts listening with those null params.
		if (paramBundle != null)
			super.setLogoText(paramBundle.getString("prompt_text"));
	}

	public class SampleRate {
		public static final int RATE16K = 2;
		public static final int RATE8K = 1;
	}

	public class SpeechMode {
		public static final int VOICE_TO_COMMAND = 2;
		public static final int VOICE_TO_TEXT = 1;
	}
}
