package com.baidu.android.pay.view;

import android.content.Context;

import com.baidu.android.account.view.SafeBaseKeyboard;

/** The pay name of a secure keyboard page. */
public class ShiftableKeyboard extends SafeBaseKeyboard {

    public ShiftableKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }
}
