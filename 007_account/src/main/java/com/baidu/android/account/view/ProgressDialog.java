/*
 * Shows a modal progress dialog with one line of text. onCreate inflates the layout by resource
 * name and disables cancelling by the back key or an outside touch, so the code that shows the
 * dialog must also dismiss it. setMessage is ignored until onCreate has run.
 */
package com.baidu.android.account.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.android.account.res.Res;
import com.baidu.android.account.util.LogUtil;

public class ProgressDialog extends Dialog {
    private TextView mContentView;


    public ProgressDialog(Context context) {
        super(context, Res.style(context, "aipay_prompt_dialog"));
        LogUtil.d("dialog. LoadingDialog.");
    }

    /**
     * Takes a theme id directly instead of the aipay_prompt_dialog style.
     */
    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LogUtil.d("dialog. onCreate.");

        super.onCreate(savedInstanceState);

        setContentView(Res.layout(getContext(), "aipay_layout_sapi_dialog_loading"));
        mContentView = (TextView) findViewById(Res.id(getContext(), "sapi_dialog_progressing_text"));

        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

    }
    

    public void setMessage(int resId) {
        if(mContentView==null)
            return;
        mContentView.setText(resId);
    }
    public void setMessage(String content) {
        if(mContentView==null)
            return;
        mContentView.setText(content);
    }
}
