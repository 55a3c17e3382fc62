/*
 * An input field that uses a SafeKeyboard instead of the system soft keyboard when one is set.
 * Gaining focus and touch-up events show that keyboard, and losing focus hides it. The touch
 * handler briefly sets TYPE_NULL and disables the view so the system keyboard stays closed. The
 * visible text is only the asterisks written by setJniText. mType selects which key codes
 * checkInput accepts and is passed to SafePay.getInstance().clearKeyboard.
 */
package com.baidu.android.account.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.baidu.android.account.SafePay;
import com.baidu.android.account.util.LogUtil;

/**
 * 安全editText（支持jni加密）
 */
@SuppressLint("NewApi")
public class SafeEditText extends EditText {
    /** 支持输入的最大 KeyCode */
    private static final int MAX_KEY_CODE = 128;
    /**
     * Optional; while null, touches go straight to EditText and focus changes show or hide
     * nothing.
     */
    private SafeKeyboard mKeyboard;
    /**
     * 0 accepts any key code, 1 accepts codes below 128, and 2 accepts only 48 to 57 (the ASCII
     * digits); any non-zero type also moves the cursor to the end after a touch.
     */
    private int mType = 0;
    private int mMaxLen = 20;
    private static final int DEFAULT_MAX_TEXT_LENGTH = 20;

    public SafeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelection(getText().length());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        LogUtil.logd("onTextChanged=" + text + "#start=" + start + "#before=" + before + "#after="
                + after);
        super.onTextChanged(text, start, before, after);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        LogUtil.logd("onFocusChanged=" + focused);

        if (focused) {
            showkeyboard();
        } else {
            hideKeyboard();
        }
    }

    public void clear() {
        setText("");
        SafePay.getInstance().clearKeyboard(getmType());
    }

    private void hideKeyboard() {
        if (mKeyboard != null) {
            mKeyboard.hideCustomKeyboard();
        }
    }

    private void showkeyboard() {
        LogUtil.logd("showkeyboard =" + (mKeyboard == null));
        if (mKeyboard != null && !mKeyboard.isCustomKeyboardVisible()) {
            mKeyboard.showCustomKeyboard(this);
        }
    }

    @SuppressLint("InlinedApi")
    @Override
	public boolean onTouchEvent(MotionEvent event) {
        if (mKeyboard != null) {
            // TYPE_NULL and the disabled state hold only while super.onTouchEvent runs; afterwards
            // both are restored, with TYPE_TEXT_FLAG_NO_SUGGESTIONS added to the saved input type.
            int inType = getInputType(); // Save the input type
            setInputType(InputType.TYPE_NULL);

            // disable soft input
            this.setEnabled(false);
            boolean res = super.onTouchEvent(event); // determine activity based
                                                     // on the event
            // restore input type
            setInputType(inType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            this.setEnabled(true);
            // Focus is requested explicitly after re-enabling, which triggers onFocusChanged and
            // shows the keyboard the first time.
            requestFocus();
            if (mType != 0) {
                setSelection(getText().length());
            }

            // Showing the keyboard on ACTION_UP covers a view that already had focus, where
            // onFocusChanged does not fire again.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showkeyboard();
            }
            // return result
            return res;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setKeyboard(SafeKeyboard safeKeyboard) {
        this.mKeyboard = safeKeyboard;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType, int maxLen) {
        this.mType = mType;
        mMaxLen = maxLen;
        // Replaces all existing input filters with a single length filter, so a maxLen of 6 cuts
        // any text set afterwards to 6 characters.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLen) });
        SafePay.getInstance().clearKeyboard(mType);
    }

    public int getMaxLen() {
        return mMaxLen;
    }

    /**
     * Shows len asterisks and puts the cursor after them, so 3 gives "***"; the length filter from
     * setmType caps the count at the max length.
     */
    public void setJniText(int len) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < len; i++) {
            sb.append('*');
        }
        setText(sb.toString());
        setSelection(getText().length());
    }

    /**
     * Type values other than 1 and 2, including the default 0, accept every key code.
     */
    public boolean checkInput(int keyCode) {
        if (mType == 2) {
            if (48 <= keyCode && keyCode <= 57) {
                return true;
            }
            return false;
        } else if (mType == 1) {

            if (keyCode < MAX_KEY_CODE) {
                return true;
            }
            return false;
        }
        return true;
    }
    
}
