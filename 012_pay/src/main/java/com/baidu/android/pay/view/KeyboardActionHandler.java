/*
 * Turns key presses from the custom KeyboardView into edits on the focused SafeEditText by calling
 * back into CustomKeyboardManager. Presses are ignored unless the focused view is exactly a
 * SafeEditText. Symbol characters are checked first, then delete, shift, enter, cancel and mode
 * change, and any other code is sent as a character, upper-cased if the view is shifted. The other
 * callbacks do nothing.
 */
package com.baidu.android.pay.view;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.view.View;

import com.baidu.android.pay.SafePay;
import com.baidu.android.account.util.LogUtil;

class KeyboardActionHandler implements OnKeyboardActionListener {

	final CustomKeyboardManager owner;

	KeyboardActionHandler(CustomKeyboardManager owner) {
		this.owner = owner;
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		LogUtil.logd("onKey");
		// 软键盘的输入
		View currentFocus = owner.host.getUiActivity().getWindow()
				.getCurrentFocus();
		if (currentFocus != null
				&& currentFocus.getClass() == SafeEditText.class) {
			SafeEditText focusEdit = (SafeEditText) currentFocus;
			Editable editable = focusEdit.getText();
			int start = focusEdit.getSelectionStart();
			// Symbols are tested first so they skip the upper-casing in the final branch.
			if (owner.isSymbolChar(primaryCode)) {
				// 直接发送正确的符号
				owner.sendKey(primaryCode);
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// 删除
				if (editable != null && start > 0) {
					// Removes the one character before the cursor; for encrypted fields a
					// backspace is also passed to SafePay so its state follows the field, and the
					// returned string is ignored.
					editable.delete(start - 1, start);
					if (focusEdit.getmType() != 0) {
						SafePay.getInstance().inputKeyboardChar(
								focusEdit.getmType(), '\b',
								focusEdit.getMaxLen());
					}
				}
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
				owner.toggleShift();
			} else if (primaryCode == 10) {
				// 回车键
				owner.sendKeyEvent(66);
			} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				owner.hideCustomKeyboard();
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE
					&& owner.keyboardView != null) {
				Keyboard current = owner.keyboardView.getKeyboard();
				// Mode change goes from either symbols page to letters and otherwise to the first
				// symbols page; useSymbolsPage is reset to true on both paths.
				if (current == owner.symbolsKeyboard
						|| current == owner.symbolsShiftKeyboard) {
					owner.useSymbolsPage = true;
					owner.showQwertyKeyboard();
				} else {
					owner.useSymbolsPage = true;
					owner.showSymbolsKeyboard();
				}
				if (current == owner.symbolsKeyboard) {
					current.setShifted(false);
				}
			} else {

				// For example, 'a' (97) becomes 'A' (65) while the view is shifted.
				if (owner.keyboardView.isShifted())
					primaryCode = Character.toUpperCase(primaryCode);
				owner.sendKey(primaryCode);
			}

		}

	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeUp() {
	}
}
