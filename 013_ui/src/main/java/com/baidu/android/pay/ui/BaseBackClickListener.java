/*
 * Handles a tap on the title bar's back control. It first hides the soft keyboard, using the
 * window token of the activity's mTitleBack view, and then runs the activity's normal back
 * handling.
 */
package com.baidu.android.pay.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class BaseBackClickListener implements View.OnClickListener {
    final BaseActivity activity;

    BaseBackClickListener(BaseActivity paramBaseActivity) {
        this.activity = paramBaseActivity;
    }

    public final void onClick(View paramView) {
        ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.mTitleBack.getWindowToken(), 0);
        this.activity.onBackPressed();
    }
}
