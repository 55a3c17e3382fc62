/*
 * Runs an in-app KeyboardView for SafeEditText fields in place of the system soft keyboard.
 * showCustomKeyboard hides the system input method, picks the letter layout or the
 * digit-and-symbol layout from the field's input class, sets the enter key from the field's IME
 * options, and posts ShowKeyboardTask to run 200 ms later. hideCustomKeyboard cancels that pending
 * task and hides the view. Layouts are built lazily and cached, and the first ten keys of a
 * symbols page get a fresh digit order on every showing. KeyboardActionHandler calls back into the
 * package-private methods and shares the shifted, useSymbolsPage and keyboard fields.
 */
package com.baidu.android.pay.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.resource.ResourceUtil;
import com.baidu.android.account.util.LogUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressLint("NewApi") public class CustomKeyboardManager {

	/**
	 * Supplies the activity for view lookup, resources and focus, and the handler used to schedule
	 * and cancel the show task.
	 */
	PayPageHost host;

	// 自定义的键盘控件视图
	KeyboardView keyboardView;
	// 输入英文字母的键盘
	private ShiftableKeyboard qwertyKeyboard;
	// 字母和标点符号的键盘定义
	ShiftableKeyboard symbolsKeyboard;
	/**
	 * Second symbols page, built on the first toggle to it and always shown with its shifted flag
	 * set.
	 */
	ShiftableKeyboard symbolsShiftKeyboard;
	// 当前键盘
	private ShiftableKeyboard currentKeyboard;

	// 检测是否为特殊字符，只要键盘上有key符号就可以加入
	private String symbolChars = "~!@#$%^&*()+`-=[]\\{}|;_':\",./<>?";
	// 是否使用大写字母键盘
	private boolean shifted = false;

	// 符号键是否使用第一页键盘，否则使用第二页 []{}#%^* ...
	boolean useSymbolsPage = true;

	/**
	 * The listener and the task hold a back-reference to this manager; they are created as fields
	 * so the constructor can register the listener.
	 */
	private OnKeyboardActionListener keyActionListener = new KeyboardActionHandler(
			this);

	/**
	 * A single instance, so removeCallbacks in hideCustomKeyboard cancels exactly the show that
	 * was posted.
	 */
	private final ShowKeyboardTask showKeyboardTask = new ShowKeyboardTask(this);

	/**
	 * viewId must name a KeyboardView in the host activity, or the cast fails.
	 */
	public CustomKeyboardManager(PayPageHost host, int viewId) {
		this.host = host;
		// 得到键盘控件
		View view = this.host.getUiActivity().findViewById(viewId);
		keyboardView = (KeyboardView) view;

		keyboardView.setPreviewEnabled(false); // NOTE Do not show the preview
												// balloons
		keyboardView.setOnKeyboardActionListener(keyActionListener);
	}

	/**
	 * 返回键盘是否显示在屏幕上
	 * */
	public boolean isKeyboardVisible() {
		Log.i("key", "isCustomKeyboardVisible="
				+ (keyboardView.getVisibility() == View.VISIBLE));
		return (keyboardView.getVisibility() == View.VISIBLE);
	}

	/**
	 * 显示键盘
	 * */
	public void showCustomKeyboard(SafeEditText v) {
		LogUtil.logd("key", "showCustomKeyboard1111");

		// A null field returns before any state changes, so the current layout and flags are kept.
		if (v != null) {
			((InputMethodManager) host.getUiActivity().getSystemService(
					Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					v.getWindowToken(), 0);
		} else {
			return;
		}

		int type = v.getInputType();
		// 应该重置符号键盘，下次打开还是第一页键盘
		shifted = false;
		// Resetting both flags makes every opening start in lower case on the first symbols page.
		useSymbolsPage = true;
        LogUtil.logd("cf","inputtype="+type+"#"+(type & InputType.TYPE_MASK_CLASS));
		// 根据需要显示键盘
		switch (type & InputType.TYPE_MASK_CLASS) {
		case InputType.TYPE_CLASS_TEXT:
			showQwertyKeyboard();
			break;
		case InputType.TYPE_CLASS_NUMBER:
		case InputType.TYPE_CLASS_DATETIME:
		case InputType.TYPE_CLASS_PHONE:
			showSymbolsKeyboard();
			break;
		default:
			showQwertyKeyboard();
			break;
		}

		// 设置回车键
		currentKeyboard.setImeOptions(host.getUiActivity().getResources(), v.getImeOptions());

		// delay 200ms to show the keyboard
		host.getUiHandler().postDelayed(showKeyboardTask, 200);
	}

	/**
	 * 显示字母和符号键盘
	 * */
	final void showSymbolsKeyboard() {
		// The flag picks the page; the shifted flag set on each page is what toggleShift uses to
		// tell the pages apart.
		if (useSymbolsPage) {
			if (symbolsKeyboard == null) {
				symbolsKeyboard = new ShiftableKeyboard(host.getUiActivity(),
						ResourceUtil.getXmlId(host.getUiActivity(),
								"ebpay_symbols"));
			}
			symbolsKeyboard.setShifted(false);
			currentKeyboard = symbolsKeyboard;
		} else {
			if (symbolsShiftKeyboard == null) {
				symbolsShiftKeyboard = new ShiftableKeyboard(
						host.getUiActivity(),
						ResourceUtil.getXmlId(host.getUiActivity(),
								"ebpay_symbols_shift"));
			}
			symbolsShiftKeyboard.setShifted(true);
			currentKeyboard = symbolsShiftKeyboard;
		}

		// 得到按键控件列表
		List<Key> keys = currentKeyboard.getKeys();
		// Digits are reshuffled on every call, page toggles included, so the key positions change
		// each time the layout is shown.
		int[] count = shuffledDigits();
		for (int i = 0; i < keys.size(); i++) {
			// Only the first ten keys in layout order get digits; this relies on the layout
			// listing its digit keys first, and later keys are left as defined.
			if (i < 10) {
				keys.get(i).label = count[i] + "";// 显示的数字
				// The code is the character value, so digit 7 gives 55, the character '7' that
				// sendKey inserts.
				keys.get(i).codes[0] = count[i] + 48;// 实际按下的数字，codes为int[]数字
			}
		}
		// 设置键盘
		keyboardView.setKeyboard(currentKeyboard);
		// 数字key的width
		LogUtil.logd("key with=" + currentKeyboard.getKeys().get(0).width + "#"
				+ keyboardView.getMeasuredWidth());
	}

	/**
	 * Draws a random index from the digits still left, stores that digit at count[i-1] and removes
	 * it, so each digit 0 to 9 appears exactly once. For example, if i=10 draws index 3, then
	 * count[9]=3 and 0,1,2,4..9 remain for the next draw.
	 */
	private int[] shuffledDigits() {
		// 键盘数字随机排列
		int[] count = new int[10];
		ArrayList<Integer> res = new ArrayList<Integer>();
		for (int i = 0; i < 10; i++) {
			res.add(i);
		}
		// SecureRandom makes the order impossible to reproduce from a known seed.
		Random ran = new SecureRandom();
		for (int i = 10; i > 0; i--) {
			int nextInt = ran.nextInt(i);
			Log.i("key", "i=" + i + "#ran len=" + res.size());
			count[i - 1] = res.get(nextInt);
			res.remove(nextInt);
		}
		return count;
	}

	/**
	 * The letter layout is cached and never reshuffled; the shift state comes from shifted before
	 * the layout is attached.
	 */
	final void showQwertyKeyboard() {
		if (qwertyKeyboard == null) {
			qwertyKeyboard = new ShiftableKeyboard(host.getUiActivity(),
					ResourceUtil.getXmlId(host.getUiActivity(),
							"ebpay_qwerty"));
		}
		currentKeyboard = qwertyKeyboard;
		keyboardView.setShifted(shifted);
		keyboardView.setKeyboard(currentKeyboard);
		LogUtil.logd("key with=" + currentKeyboard.getKeys().get(0).width + "#"
				+ keyboardView.getMeasuredWidth());
	}

	/**
	 * 隐藏键盘
	 * */
	public void hideCustomKeyboard() {
		Log.i("key", "hideCustomKeyboard");
		// Removing the pending show keeps a hide issued within the 200 ms delay from being undone.
		host.getUiHandler().removeCallbacks(showKeyboardTask);
		keyboardView.setVisibility(View.GONE);
		keyboardView.setEnabled(false);
	}

	/**
	 * 判断是否为键盘上的特殊符号
	 * */
	public boolean isSymbolChar(int primaryCode) {
		// 检查是否为键盘上的特殊字符
		return symbolChars.contains(String.valueOf((char) primaryCode));
	}

	/**
	 * A focused view that is not exactly SafeEditText returns at once; a null focus passes this
	 * check and returns at the null test below.
	 */
	final void sendKey(int keyCode) {
		LogUtil.logd("sendKey");
		// 得到当前界面的编辑框
		View currentFocus = host.getUiActivity().getWindow().getCurrentFocus();

		if (currentFocus != null
				&& currentFocus.getClass() != SafeEditText.class) {
			return;
		}

		SafeEditText focusEdit = (SafeEditText) currentFocus;

		if (focusEdit == null) {
			return;
		}

		Editable editable = focusEdit.getText();
		// The insertion point is the selection start; a selected range is not replaced.
		int start = focusEdit.getSelectionStart();

		// 如果已经有加密类型，则允许加密输入，获取输入后的密文，同时不改变edit里的内容
		if (focusEdit.getmType() == 0) {
			editable.insert(start, Character.toString((char) keyCode));
		} else {
			// For encrypted fields, checkInput decides whether the character is accepted; SafePay
			// returns the new text, which is stored through setJniText and not inserted into the
			// Editable.
			if (focusEdit.checkInput(keyCode)) {
				String jniStr = SafePay.getInstance().inputKeyboardChar(
						focusEdit.getmType(), (char) keyCode,
						focusEdit.getMaxLen());
				focusEdit.setJniText(jniStr);
			}
		}
	}

	/**
	 * On the letter layout, shift flips case unless shifted pins it on; on the symbols layouts it
	 * swaps to the other page, which is reshuffled.
	 */
	final void toggleShift() {
		if (keyboardView == null) {
			return;
		}
		Keyboard current = keyboardView.getKeyboard();
		// 设置大小写字母的转换
		if (qwertyKeyboard == current) {
			if (shifted) {
				keyboardView.setShifted(true);
			} else {
				keyboardView.setShifted(!keyboardView.isShifted());
			}
		} else if (current == symbolsKeyboard) {
			useSymbolsPage = false;
			showSymbolsKeyboard();
		} else if (current == symbolsShiftKeyboard) {
			useSymbolsPage = true;
			showSymbolsKeyboard();
		}
	}

	final void sendKeyEvent(int keycode) {
		try {
			// Sends a down event and then an up event through the activity so handlers see a whole
			// key press; any exception is swallowed.
			final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
					keycode);
			Activity currentActivity = host.getUiActivity();
			currentActivity.dispatchKeyEvent(keyEventDown);

			final KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP,
					keycode);
			currentActivity.dispatchKeyEvent(keyEventUp);
		} catch (Exception e) {
		}
	}
}
