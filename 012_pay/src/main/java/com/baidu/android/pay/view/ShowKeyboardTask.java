package com.baidu.android.pay.view;

import android.view.View;

/**
 * Runnable that CustomKeyboardManager posts with a delay to make the keyboard view visible and
 * enabled.
 */
class ShowKeyboardTask implements Runnable {

	final CustomKeyboardManager owner;

	ShowKeyboardTask(CustomKeyboardManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.keyboardView.setVisibility(View.VISIBLE);
		owner.keyboardView.setEnabled(true);
	}

}
