/*
 * Shows a login prompt for a user name and reports the user's choice to a CheckListener: tapping
 * the message view sends 1 and dismisses the dialog, and the back key sends -1 before the normal
 * back handling. Views are looked up by resource name through Res in onCreate, so setEvent and
 * setMessage do nothing until the dialog has been shown.
 */
package com.baidu.android.account.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.account.CheckListener;
import com.baidu.android.account.res.Res;
import com.baidu.android.account.util.LogUtil;

/**
 * 登录 loading 框
 */
public class LoginLoadingDialog extends Dialog {
    private TextView mContentView;
    private TextView mEventView;
    private CheckListener mCheckListener;
    private String mUname;

    /**
     * Uses the default dialog theme and leaves the user name and listener null, so clicks and back
     * presses report to no one.
     */
    public LoginLoadingDialog(Context context) {
        super(context);
        LogUtil.d("dialog. LoadingDialog.");
    }

    /**
     * 构造方法
     * 
     * @param context
     *            上下文环境
     * @param userName
     *            用户名
     * @param callback
     *            检测结果回调对象
     */
    public LoginLoadingDialog(Context context, String userName, CheckListener callback) {
        super(context, Res.style(context, "aipay_prompt_login_dialog"));
        this.mCheckListener = callback;
        mUname = userName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LogUtil.d("dialog. onCreate.");

        super.onCreate(savedInstanceState);

        setContentView(Res.layout(getContext(), "aipay_login_loading_dialog"));
        mContentView = (TextView) findViewById(Res.id(getContext(), "account"));
        // The user name fills the placeholder in the aipay_login_lable string, and the text from
        // index 2 to the end is coloured orange (RGB 250, 120, 0).
        String tempString = getContext().getString(Res.string(getContext(), "aipay_login_lable"),
                mUname);
        if (!TextUtils.isEmpty(tempString)) {
            SpannableString ss = new SpannableString(tempString);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(250, 120,
                    0));
            // Text shorter than two characters is not set at all, so the view keeps whatever text
            // the layout gave it.
            if (ss.length() >= 2) {
                ss.setSpan(foregroundColorSpan, 2, ss.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mContentView.setText(ss);
            }
        }

        mEventView = (TextView) findViewById(Res.id(getContext(), "dialog_msg"));
        // Installed during onCreate, so a listener passed to setEvent before the dialog is shown
        // is dropped, and one passed afterwards replaces this default.
        mEventView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckListener != null) {
                    mCheckListener.onCheckResult(1);
                }
                dismiss();
            }
        });

    }

    @Override
    public void onBackPressed() {
        if (mCheckListener != null) {
            mCheckListener.onCheckResult(-1);
        }
        // The listener hears -1 before super cancels the dialog.
        super.onBackPressed();
    }

    public void setEvent(View.OnClickListener listener) {
        if (mEventView != null) {
            mEventView.setOnClickListener(listener);
        }
    }

    public void setMessage(String content) {
        if (mContentView == null)
            return;
        mContentView.setText(content);
    }

    @Override
    public void dismiss() {
        // Any exception from Dialog.dismiss is printed instead of thrown, so the click handler can
        // call dismiss without guarding it.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
