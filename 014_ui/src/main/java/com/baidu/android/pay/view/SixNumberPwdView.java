package com.baidu.android.pay.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.android.pay.resource.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The six-digit pay password box. Typed on the secure keyboard when the screen is a PayPageHost
 * holding the KeyboardView "ebpay_keyboard_view"; listeners hear every change.
 */
public class SixNumberPwdView extends LinearLayout {

    public interface SixPwdChangedListenter {
        void pwdChanged(SixNumberPwdView pwdView, boolean isComplete, String pwd);
    }

    private static final int PWD_LEN = 6;

    private final SafeEditText pwdText;
    private final List<SixPwdChangedListenter> listeners = new ArrayList<SixPwdChangedListenter>();

    public SixNumberPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pwdText = new SafeEditText(context, null);
        pwdText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pwdText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PWD_LEN) });
        pwdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = s.toString();
                for (SixPwdChangedListenter l : listeners) {
                    l.pwdChanged(SixNumberPwdView.this, pwd.length() == PWD_LEN, pwd);
                }
            }
        });
        addView(pwdText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getContext() instanceof PayPageHost) {
            int keyboardId = ResUtils.getId(getContext(), "ebpay_keyboard_view");
            View keyboard = ((Activity) getContext()).findViewById(keyboardId);
            if (keyboard != null) {
                pwdText.setKeyboard(new CustomKeyboardManager((PayPageHost) getContext(), keyboardId));
            }
        }
    }

    public String getPwd() {
        return pwdText.getText().toString();
    }

    public void addSixNumberPwdChangedListenter(SixPwdChangedListenter listener) {
        listeners.add(listener);
    }
}
