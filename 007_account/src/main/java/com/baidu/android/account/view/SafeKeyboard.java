/*
 * Drives an on-screen KeyboardView in place of the system soft keyboard for SafeEditText fields.
 * showCustomKeyboard hides the system input method, picks a letter layout or a symbol layout with
 * a shuffled digit row from the field's input class, and reveals the view 200 ms later through the
 * UI handler. Key presses come back through the action listener: delete, shift, enter, done and
 * mode change are handled here, and other characters go to sendKey. Layouts are built on first use
 * and cached, and mCurKeyboard, mCapsLock and commonSymbol are shared by showing, shifting and
 * mode switching.
 */
package com.baidu.android.account.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.android.account.SafePay;
import com.baidu.android.account.res.Res;
import com.baidu.android.account.util.LogUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressLint("NewApi")
public class SafeKeyboard {

    private KeyboardView mKeyboardView; // 显示键盘
    private SafeBaseKeyboard mCurKeyboard; // 记录当前键盘
    private SafeBaseKeyboard mQwertyKeyboard; // 初始主键盘
    private SafeBaseKeyboard mSymbolsKeyboard; // 符号
    private SafeBaseKeyboard mSymbolsShiftedKeyboard; // shift 后的符号
  

    /**
     * A code whose character appears here is sent through sendKey without shift uppercasing, e.g.
     * '@' (64).
     */
    private String mSeparators = "~!@#$%^&*()+`-=[]\\{}|;_':\",./<>?"; // 与键盘上符号一致

    private boolean mCapsLock = false; // 大小写
    /**
     * True selects the plain symbols layout and false the shifted one in updateSymbolKeyboard;
     * each show resets it to true.
     */
    private boolean commonSymbol = true; // 通用符号

    /**
     * ASCII backspace, passed to SafePay when a character is deleted from a typed field.
     */
    private static final int CHAR_8 = 8;
    /**
     * Milliseconds between showCustomKeyboard and the view becoming visible.
     */
    private static final int SHOW_KB_DELAY = 200;

    /**
     * Count of leading keys in the symbol layouts that get shuffled digits, and the length of the
     * permutation.
     */
    private static final int KEY_NUM_OF_FIRST_ROW = 10;
    private OnSafeKeyBoardListenter mSafeKeyBoardListenter;

    /**
     * Posted by showCustomKeyboard and removed by hideCustomKeyboard, so a hide within the delay
     * cancels a pending show.
     */
    private final Runnable mShowKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            mKeyboardView.setVisibility(View.VISIBLE);
            mKeyboardView.setEnabled(true);
        }
    };

    /**
     * Supplies the activity used for view lookup, focus, resources and system services, plus the
     * handler for the delayed show.
     */
    public interface OnSafeKeyBoardListenter {
        public Activity getUiActivity();

        public Handler getUiHandler();
    }

    /**
     * The view id must exist in the activity's current layout; no keyboard is attached until
     * showCustomKeyboard runs.
     */
    public SafeKeyboard(OnSafeKeyBoardListenter listener, int keyboard_view_id) {
        mSafeKeyBoardListenter = listener;
        mKeyboardView = (KeyboardView) mSafeKeyBoardListenter.getUiActivity().findViewById(keyboard_view_id);
        mKeyboardView.setPreviewEnabled(false); // 设置禁用预览
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    public boolean isCustomKeyboardVisible() {
        Log.i("key", "isCustomKeyboardVisible=" + (mKeyboardView.getVisibility() == View.VISIBLE));
        if (mKeyboardView.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    public void invalidate() {
        if (mKeyboardView != null) {
            mKeyboardView.invalidateAllKeys();
        }
    }

    /**
     * mCapsLock and commonSymbol are reset, so every show starts unshifted, whatever state the
     * last session left.
     */
    public void showCustomKeyboard(SafeEditText editText) {
        LogUtil.logd("key", "showCustomKeyboard1111");
        if (editText != null) {
            InputMethodManager im = (InputMethodManager) mSafeKeyBoardListenter.getUiActivity().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

        int inputtype = editText.getInputType();
        mCapsLock = false;
        commonSymbol = true;
        LogUtil.logd("cf", "inputtype=" + inputtype + "#" + (inputtype & 0x0f));
        // Masking with 0x0f keeps the input class; a numeric password type 0x12 gives 2,
        // TYPE_CLASS_NUMBER, so the symbol layout with digits is shown.
        switch (inputtype & 0x0f) {
            case InputType.TYPE_CLASS_TEXT:
                updateQwertyKeyboard();
                break;
            case InputType.TYPE_CLASS_DATETIME: // 显示数字带加减号
            case InputType.TYPE_CLASS_NUMBER: // 显示数字不带加减号
            case InputType.TYPE_CLASS_PHONE:
                updateSymbolKeyboard();
                break;
            default:
                updateQwertyKeyboard();
                break;
        }

        mCurKeyboard.setImeOptions(mSafeKeyBoardListenter.getUiActivity().getResources(), editText.getImeOptions());
        // Visibility is applied later by mShowKeyboardRunnable, not here.
        mSafeKeyBoardListenter.getUiHandler().postDelayed(mShowKeyboardRunnable, SHOW_KB_DELAY);
    }

    /**
     * Every call reshuffles the first row, so the digits move each time this layout is shown,
     * shifted or switched to.
     */
    private void updateSymbolKeyboard() {
        if (commonSymbol) {
            if (mSymbolsKeyboard == null) {
                mSymbolsKeyboard = new SafeBaseKeyboard(mSafeKeyBoardListenter.getUiActivity(), Res.xml(
                        mSafeKeyBoardListenter.getUiActivity(), "symbols"));
            }
            mSymbolsKeyboard.setShifted(false);
            mCurKeyboard = mSymbolsKeyboard;
        } else {
            if (mSymbolsShiftedKeyboard == null) {
                mSymbolsShiftedKeyboard = new SafeBaseKeyboard(mSafeKeyBoardListenter.getUiActivity(), Res.xml(
                        mSafeKeyBoardListenter.getUiActivity(), "symbols_shift"));
            }
            mSymbolsShiftedKeyboard.setShifted(true);
            mCurKeyboard = mSymbolsShiftedKeyboard;
        }
        List<Keyboard.Key> key = mCurKeyboard.getKeys();
        int[] nums = getRandomNum();
        for (int i = 0; i < key.size(); ++i) {
            if (i < KEY_NUM_OF_FIRST_ROW) { // 第一行10个数字是随机的
                key.get(i).label = new StringBuilder(String.valueOf(nums[i])).toString();
                // The key code is the ASCII digit, e.g. nums[0] = 7 gives label "7" and code 55.
                key.get(i).codes[0] = nums[i] + 0x30;
            }
        }
        mKeyboardView.setKeyboard(mCurKeyboard);
        LogUtil.logd("key with=" + mCurKeyboard.getKeys().get(0).width + "#" + mKeyboardView.getMeasuredWidth());
    }

    /**
     * Draws without replacement: at step i it picks an index in [0, i) of the i values left,
     * stores that value at nums[i-1] and removes it. For example, ran = 3 at i = 10 sets nums[9] =
     * 3 and leaves nine values. The result holds each of 0–9 exactly once.
     */
    private int[] getRandomNum() {
        int[] nums = new int[KEY_NUM_OF_FIRST_ROW];
        // 0-9 随机排列
        ArrayList<Integer> tmp = new ArrayList<Integer>();
        for (int i = 0; i < KEY_NUM_OF_FIRST_ROW; ++i) {
            tmp.add(i);
        }
        Random random = new SecureRandom();
        int ran;
        for (int i = KEY_NUM_OF_FIRST_ROW; i > 0; --i) {
            ran = random.nextInt(i);
            Log.i("key", "i=" + i + "#ran len=" + tmp.size());
            nums[i - 1] = tmp.get(ran);
            tmp.remove(ran);
        }
        return nums;
    }

    /**
     * Unlike the symbol layouts, no keys are shuffled; the shift state comes from mCapsLock.
     */
    private void updateQwertyKeyboard() {
        if (mQwertyKeyboard == null) {
            mQwertyKeyboard = new SafeBaseKeyboard(mSafeKeyBoardListenter.getUiActivity(), Res.xml(
                    mSafeKeyBoardListenter.getUiActivity(), "qwerty"));
        }
        mCurKeyboard = mQwertyKeyboard;

        mKeyboardView.setShifted(mCapsLock);
        mKeyboardView.setKeyboard(mCurKeyboard);
        LogUtil.logd("key with=" + mCurKeyboard.getKeys().get(0).width + "#" + mKeyboardView.getMeasuredWidth());
    }

    public void hideCustomKeyboard() {
        Log.i("key", "hideCustomKeyboard");
        // Removing the pending runnable first stops a delayed show from making the view visible
        // again after this hide.
        mSafeKeyBoardListenter.getUiHandler().removeCallbacks(mShowKeyboardRunnable);
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
    }

    /**
     * Negative special codes such as KEYCODE_DELETE wrap to high char values that are not in
     * mSeparators, so they reach their own branches in onKey.
     */
    public boolean isWordSeparator(int code) {
        return mSeparators.contains(String.valueOf((char) code));
    }

    private void sendKey(int keyCode) {
        LogUtil.logd("sendKey");
        View focusCurrent = mSafeKeyBoardListenter.getUiActivity().getWindow().getCurrentFocus();
        // The exact class is compared, so subclasses of SafeEditText are ignored.
        if (focusCurrent != null && focusCurrent.getClass() == SafeEditText.class) {
            SafeEditText sft = (SafeEditText) focusCurrent;
            Editable editable = sft.getText();
            int start = sft.getSelectionStart();

            // A zero type inserts the character at the selection start. Any other type leaves the
            // Editable alone, and after checkInput accepts the character, passes it to SafePay and
            // hands the returned length to setJniText.
            if (sft.getmType() != 0) {
                // 校验通过的字符才交给 SafePay 处理
                if (sft.checkInput(keyCode)) {
                    int len = SafePay.getInstance().inputKeyboardChar(sft.getmType(), (char) keyCode, sft.getMaxLen());
                    sft.setJniText(len); // jni获取字符串长度
                }
            } else {
                editable.insert(start, Character.toString((char) keyCode));
            }

        }
    }

    // Implementation of KeyboardViewListener
    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeUp() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onPress(int primaryCode) {

        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            LogUtil.logd("onKey");
            View focusCurrent = mSafeKeyBoardListenter.getUiActivity().getWindow().getCurrentFocus();
            if (focusCurrent == null || focusCurrent.getClass() != SafeEditText.class) {
                return;
            }
            SafeEditText sft = (SafeEditText) focusCurrent;
            Editable editable = sft.getText();
            int start = sft.getSelectionStart();
            // Separators are checked first and go out as typed, with no uppercasing.
            if (isWordSeparator(primaryCode)) {
                // Handle separator
                sendKey(primaryCode);
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) { // code is delete key
                // Removes the character before the cursor and does nothing at position 0; typed
                // fields also send code 8 so SafePay drops a character too.
                if (editable != null && start > 0) {
                    editable.delete(start - 1, start);

                    // 删除相关值
                    if (sft.getmType() != 0) {
                        SafePay.getInstance().inputKeyboardChar(sft.getmType(), (char) CHAR_8, sft.getMaxLen());
                    }
                }
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                handleShift();
            } else if (primaryCode == 0x0a) {
                keyDownUp(KeyEvent.KEYCODE_ENTER);
            } else if (primaryCode == Keyboard.KEYCODE_DONE) {
                hideCustomKeyboard();
            } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && mKeyboardView != null) {
                Keyboard current = mKeyboardView.getKeyboard();
                if (current == mSymbolsKeyboard || current == mSymbolsShiftedKeyboard) {
                    commonSymbol = true;
                    updateQwertyKeyboard();
                } else {
                    commonSymbol = true;
                    updateSymbolKeyboard();
                }

                if (current == mSymbolsKeyboard) {
                    current.setShifted(false);
                }
            } else {
                // Shift is not cleared after a letter, so later letters stay uppercase until shift
                // is pressed again.
                if (mKeyboardView.isShifted()) {
                    primaryCode = Character.toUpperCase(primaryCode);
                }
                sendKey(primaryCode);
            }
        }
    };

    /**
     * On the letter layout this toggles the view's shift; on a symbol layout it swaps to the other
     * symbol layout, which reshuffles the digit row.
     */
    private void handleShift() {
        if (mKeyboardView == null) {
            return;
        }

        Keyboard currentKeyboard = mKeyboardView.getKeyboard();
        if (mQwertyKeyboard == currentKeyboard) {
            // With mCapsLock set the view stays shifted; otherwise the current shift state flips.
            mKeyboardView.setShifted(mCapsLock || !mKeyboardView.isShifted());
        } else if (currentKeyboard == mSymbolsKeyboard) {
            commonSymbol = false;
            updateSymbolKeyboard();
        } else if (currentKeyboard == mSymbolsShiftedKeyboard) {
            commonSymbol = true;
            updateSymbolKeyboard();
        }
    }

    /**
     * Sends a down event then an up event for the same code; any exception from dispatch is
     * swallowed.
     */
    private void keyDownUp(int keyEventCode) {
        try {
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode);
            mSafeKeyBoardListenter.getUiActivity().dispatchKeyEvent(keyEvent);

            keyEvent = new KeyEvent(KeyEvent.ACTION_UP, keyEventCode);
            mSafeKeyBoardListenter.getUiActivity().dispatchKeyEvent(keyEvent);
        } catch (Exception e) {
            // ignore
        }
    }

}
