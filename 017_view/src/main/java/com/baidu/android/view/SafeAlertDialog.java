/*
 * Wraps an AlertDialog so that it is shown only when its Context is an Activity, or directly wraps
 * one, and that Activity is not finishing and has a visible decor view. SafeBuilder applies the
 * same check in its show(). Its show() and createSafeAlertDialog() build dialogs through the
 * parent's create(), because its own create() returns null.
 */
package com.baidu.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.View;

/**
 * 一个安全的AlertDialog封装，Activity不可显示时不弹出dialog
 */
public class SafeAlertDialog {

    // 真正的dialog
    private AlertDialog dialog;

    public SafeAlertDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * 同AlertDialog
     */
    public void show() {
        // The check uses the dialog's own context. If the Activity cannot show the dialog, the
        // call silently does nothing.
        if (isActivityShowable(dialog.getContext())) {
            dialog.show();
        }
    }

    /**
     * 判断Activity是否可以显示
     */
    static boolean isActivityShowable(Context context) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        else if (context instanceof ContextWrapper) {
            // Only one level of wrapping is unwrapped. If the base context is itself a wrapper
            // around an Activity, activity stays null and the result is false.
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        // Activity正在结束或window已不可见时，不让dialog show
        boolean showable = false;
        // peekDecorView returns null until the window's decor exists, so an Activity whose window
        // is not yet set up also counts as not showable.
        if (activity != null
                && !activity.isFinishing()
                && activity.getWindow().peekDecorView() != null
                && activity.getWindow().peekDecorView().getVisibility() == View.VISIBLE) {
            showable = true;
        }
        return showable;
    }

    /**
     * 同AlertDialog
     */
    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        if (dialog != null) {
            dialog.setOnKeyListener(onKeyListener);
        }
    }

    /**
     * 同AlertDialog
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 同AlertDialog
     */
    public void setCanceledOnTouchOutside(boolean touchOutside) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(touchOutside);
        }
    }

    /**
     * 用于安全展示的AlertDialog构造
     */
    public static class SafeBuilder extends AlertDialog.Builder {

        // context
        private Context context;

        /**
         * 构造
         */
        public SafeBuilder(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * 具体操作可参照AlertDialog.Builder
         */
        public AlertDialog show() {
            // 真正创建的 dialog
            AlertDialog dialog = super.create();
            // 判断是否显示dialog，并且显示
            if (SafeAlertDialog.isActivityShowable(context)) {
                dialog.show();
            }
            // The dialog is returned even when it was not shown, so callers can still configure or
            // dismiss it.
            return dialog;
        }

        /**
         * 非法create
         */
        @Override
        public AlertDialog create() {
            // Plain create() yields no dialog. Both show() and createSafeAlertDialog() call
            // super.create() to get a real one.
            return null;
        }

        /**
         * 获取一个SafeAlertDialog
         */
        public SafeAlertDialog createSafeAlertDialog() {
            // The check is deferred to SafeAlertDialog.show(), which runs it at call time.
            return new SafeAlertDialog(super.create());
        }
    }

}
