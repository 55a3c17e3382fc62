/*
 * Receives the dialog's partial and final recognition result bundles.
 */
package com.baidu.android.speech.ui;

import android.os.Bundle;

public abstract interface DialogRecognitionListener {
	public abstract void onPartialResults(Bundle paramBundle);

	public abstract void onResults(Bundle paramBundle);
}
