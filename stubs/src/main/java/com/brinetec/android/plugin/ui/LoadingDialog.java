// Stand-in for the Brinetec pay plug-in core (outside product): its one loading dialog.
package com.brinetec.android.plugin.ui;

import android.app.Activity;
import android.app.ProgressDialog;

public final class LoadingDialog {
    private static ProgressDialog dialog;

    private LoadingDialog() {
    }

    public static void show(Activity activity, String message, boolean cancelable) {
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
