package com.baidu.android.pay.view;

import com.baidu.android.account.view.SafeKeyboard;

/** The pay name of the secure keyboard's host: the screen and its handler. */
public interface PayPageHost extends SafeKeyboard.OnSafeKeyBoardListenter {
}
