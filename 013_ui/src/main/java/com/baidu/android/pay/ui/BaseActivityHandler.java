package com.baidu.android.pay.ui;

import android.os.Handler;
import android.os.Looper;

/** The main-thread handler of a pay screen. */
class BaseActivityHandler extends Handler {

    final AbstractPayActivity owner;

    BaseActivityHandler(AbstractPayActivity activity) {
        super(Looper.getMainLooper());
        this.owner = activity;
    }
}
