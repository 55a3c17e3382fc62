package com.fentenix.ui.widget;

import android.content.Context;

import com.baidu.android.view.SafeAlertDialog;

/**
 * The pay screens' dialog: an AlertDialog that is shown only while its activity can show it.
 */
public class CommonDialog {

    public static class Builder extends SafeAlertDialog.SafeBuilder {
        public Builder(Context context) {
            super(context);
        }
    }
}
