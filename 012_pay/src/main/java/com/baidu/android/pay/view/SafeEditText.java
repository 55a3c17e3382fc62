package com.baidu.android.pay.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The account's safe field, driven by the pay keyboard (CustomKeyboardManager): it opens with focus
 * or a tap and closes when focus leaves; typed text of an encrypted type comes back from SafePay.
 */
public class SafeEditText extends com.baidu.android.account.view.SafeEditText {

    private CustomKeyboardManager mKeyboardManager;

    public SafeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboard(CustomKeyboardManager keyboardManager) {
        this.mKeyboardManager = keyboardManager;
        setShowSoftInputOnFocus(keyboardManager == null);
    }

    public void setJniText(String text) {
        setText(text);
        setSelection(getText().length());
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (mKeyboardManager == null) {
            return;
        }
        if (focused && !mKeyboardManager.isKeyboardVisible()) {
            mKeyboardManager.showCustomKeyboard(this);
        } else if (!focused) {
            mKeyboardManager.hideCustomKeyboard();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = super.onTouchEvent(event);
        if (mKeyboardManager != null && event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            if (!mKeyboardManager.isKeyboardVisible()) {
                mKeyboardManager.showCustomKeyboard(this);
            }
        }
        return res;
    }
}
