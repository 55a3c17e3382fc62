/*
 * Static helpers for activity UI: showing and dismissing managed dialogs without letting failures
 * escape, a custom toast with an optional icon, and hiding the soft keyboard. Each helper acts on
 * the Activity passed in and keeps no state of its own.
 */
package com.baidu.android.account.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.account.res.Res;
import com.baidu.android.account.ui.BaseActivity;

@SuppressLint({"InlinedApi", "NewApi"})
public final class GlobalUtil {

    private GlobalUtil() {

    }

    // Catches any Throwable from showDialog and only logs it, so callers never see a failure.
    public static void safeShowDialog(Activity context, int id) {
        try {
            context.showDialog(id);
        } catch (Throwable e) {
            LogUtil.e("Pay", "dialog Exception", e);
        }
    }

    // Shows a managed dialog by id with a message: a BaseActivity screen keeps it as mDialogMsg,
    // which its dialogs show.
    public static void safeShowDialog(Activity context, int id, String msg) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).mDialogMsg = msg;
        }
        safeShowDialog(context, id);
    }

    // Same guard as safeShowDialog; dismissing an id that was never shown is logged and ignored.
    public static void safeDismissDialog(Activity context, int id) {
        try {
            context.dismissDialog(id);
        } catch (Throwable e) {
            LogUtil.e("Pay", "dialog Exception", e);
        }

    }

    // Builds the toast from the ebpay_toast layout, which must contain views with ids
    // android.R.id.message and, when an icon is passed, android.R.id.icon. The icon view is made
    // visible only for iconResId > 0, so passing 0 gives a text-only toast.
    public static void toast(Activity context, CharSequence text, int iconResId, int duration) {
        View v = context.getLayoutInflater().inflate(Res.layout(context, "ebpay_toast"), null);
        TextView tv = (TextView) v.findViewById(android.R.id.message);
        tv.setText(text);
        if (iconResId > 0) {
            ImageView iconImageView = (ImageView) v.findViewById(android.R.id.icon);
            iconImageView.setImageResource(iconResId);
            iconImageView.setVisibility(View.VISIBLE);
        }
        final int Y_OFFSET = 120;

        Toast toast = new Toast(context);
        // The toast is centered, then moved 120 pixels down by the y offset.
        toast.setGravity(Gravity.CENTER, 0, Y_OFFSET);
        toast.setDuration(duration);
        toast.setView(v);
        toast.show();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // The keyboard is hidden through the focused view's window token; when no view has focus,
        // there is nothing to hide it from.
        View v = activity.getCurrentFocus();
        if (v == null) {
            return;
        }
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
