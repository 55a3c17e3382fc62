package com.baidu.android.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.account.util.GlobalUtil;
import com.baidu.android.account.view.ProgressDialog;
import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.resource.ResUtils;
import com.baidu.android.pay.view.ConfirmDialog;

/**
 * The account screen base with what the pay screens add: the title bar, the pay SDK's exit
 * broadcast, the cancel report to the host, and the shared dialogs. Dialog 1 is the progress
 * dialog; 2, 3, 4, 7, 9, 11 and 12 show mDialogMsg with their buttons; 15, 17 and 18 are
 * ConfirmDialogs that a screen fills in.
 */
public abstract class BaseActivity extends com.baidu.android.account.ui.BaseActivity {

    public static final String ACTION_EXIT = "com.baidu.android.pay.EXIT";

    /** The title bar's back button. */
    View mTitleBack;
    /** Screens of the pay SDK close on its exit broadcast. */
    boolean mBelongPaySdk = true;

    private final BaseExitReceiver mPayExitReceiver = new BaseExitReceiver(this);
    private long mLastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(mPayExitReceiver, new IntentFilter(ACTION_EXIT), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mPayExitReceiver);
        super.onDestroy();
    }

    /** Shows the named layout; its "title_back" view goes back. */
    public void initView(String layoutName) {
        setContentView(ResUtils.getLayoutId(this, layoutName));
        mTitleBack = findViewById(ResUtils.getId(this, "title_back"));
    }

    public void initEvent() {
        if (mTitleBack != null) {
            mTitleBack.setOnClickListener(new BaseBackClickListener(this));
        }
    }

    /** Sets the title bar's text to the named string. */
    public void setTitleText(String resName) {
        TextView title = (TextView) findViewById(ResUtils.getId(this, "title_text"));
        if (title != null) {
            title.setText(ResUtils.getStringResByName(this, resName));
        }
    }

    public void showToast(String msg) {
        GlobalUtil.toast(this, msg, 0, Toast.LENGTH_SHORT);
    }

    public void cancelDialog(int id) {
        GlobalUtil.safeDismissDialog(this, id);
    }

    /** True for a second tap within half a second of the last one. */
    public boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = mLastClickTime != 0 && now - mLastClickTime < 500;
        mLastClickTime = now;
        return fast;
    }

    /** Tells the host the payment was cancelled and closes the pay SDK's screens. */
    public void callBackClientCancel() {
        BaiduPay.getInstance().onPayResult(BaiduPay.PAY_CANCEL, "");
        exitPaySdk();
    }

    final void exitPaySdk() {
        sendBroadcast(new Intent(ACTION_EXIT).setPackage(getPackageName()));
        finish();
    }

    /** The confirm button of dialog 2. */
    public void onDialogConfim() {
        GlobalUtil.safeDismissDialog(this, 2);
    }

    /** The cancel button of dialog 2. */
    public void onDialogCancel() {
        GlobalUtil.safeDismissDialog(this, 2);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1) {
            return super.onCreateDialog(id);
        }
        return new ConfirmDialog(this);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == 1) {
            ((ProgressDialog) dialog).setMessage(TextUtils.isEmpty(mDialogMsg) ? "" : mDialogMsg);
            return;
        }
        if (!(dialog instanceof ConfirmDialog)) {
            super.onPrepareDialog(id, dialog);
            return;
        }
        ConfirmDialog d = (ConfirmDialog) dialog;
        d.setMessage(mDialogMsg);
        d.setCanceledOnTouchOutside(false);
        String ok = ResUtils.getStringResByName(this, "ebpay_confirm");
        String cancel = ResUtils.getStringResByName(this, "ebpay_cancel");
        switch (id) {
        case 2:
            d.setPositiveButton(ok, new BaseConfirmClickListener(this));
            d.setNegativeButton(cancel, new BaseDialogCancelListener(this));
            break;
        case 4:
            d.setPositiveButton(ok, new BaseCancelDismissListener(this));
            d.setNegativeButton(cancel, new BaseDismissDialogListener(this));
            break;
        case 7:
            d.setPositiveButton(ok, new BaseCancelPromptListener(this));
            d.setNegativeButton(cancel, new BaseDismissPromptListener(this));
            break;
        case 9:
            d.setPositiveButton(ok, new BaseDismissRetryListener(this));
            d.setNegativeButton(cancel, new BaseDismissRetryAltListener(this));
            break;
        case 11:
            d.setPositiveButton(ResUtils.getStringResByName(this, "ebpay_setting"), new BaseNetworkSettingsListener(this));
            d.setNegativeButton(cancel, new BaseDismissNoticeAltListener(this));
            break;
        case 12:
            d.setPositiveButton(ok, new BaseDismissNoticeListener(this));
            break;
        default:
            super.onPrepareDialog(id, dialog);
            break;
        }
    }
}
