package com.baidu.android.pay.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.baidu.android.account.util.GlobalUtil;
import com.baidu.android.account.util.NetworkUtil;
import com.baidu.android.pay.BaiduPayDelegate;
import com.baidu.android.pay.data.PayDataCache;
import com.baidu.android.pay.data.UserDataManager;
import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.request.PayHelper;
import com.baidu.android.pay.resource.ResUtils;

/**
 * The pay SDK's entry screen: asks the payment server for the payer's wallet (cancelling the
 * wait cancels the payment), has a transfer or a balance top-up checked by the pay password
 * first, then opens the pay screen. Back asks whether to give up (dialog 7).
 */
public class WelcomeActivity extends BasePayActivity {

    private View checkLayout;

    @Override
    public void initView(String layoutName) {
        super.initView("ebpay_welcome");
        setTitleText("ebpay_welcome_title");
        checkLayout = findViewById(ResUtils.getId(this, "check_layout"));
    }

    @Override
    public void initEvent() {
        super.initEvent();
        findViewById(ResUtils.getId(this, "btn_check_pwd")).setOnClickListener(new WelcomeCheckPwdListener(this));
        findViewById(ResUtils.getId(this, "btn_cancel")).setOnClickListener(new WelcomeCancelListener(this));
        if (!NetworkUtil.isNetworkAvailable(this)) {
            GlobalUtil.safeShowDialog(this, 11, ResUtils.getStringResByName(this, "internal_net_fail"));
            return;
        }
        GlobalUtil.safeShowDialog(this, 1, ResUtils.getStringResByName(this, "ebpay_loading"));
        new PayHelper(this).getDirectPayInfo(mPayinfo, new BaiduPayDelegate() {
            @Override
            public void onHandleResult(Class<?> activityClass, Class<?> viewCtler, int statusCode, String statusMsg,
                    Object response) {
                cancelDialog(1);
                if (statusCode != 0 || response == null) {
                    GlobalUtil.safeShowDialog(WelcomeActivity.this, 9, statusMsg);
                    return;
                }
                DirectPayContent content = (DirectPayContent) response;
                mPayinfo.mOrderNo = content.pay.easypay.post_info.order_no;
                PayDataCache.getInstance().setContent(content, mPrice);
                if ((isZhuanZhang() || isBalanceCharge()) && UserDataManager.getInstance().hasPwd()) {
                    checkLayout.setVisibility(View.VISIBLE);
                } else {
                    startPay();
                }
            }
        });
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 1) {
            dialog.setOnCancelListener(new WelcomeDialogCancelListener(this));
        }
    }

    /** Opens the pay screen for the order. */
    void startPay() {
        Intent intent = new Intent(this, PwdPayActivity.class);
        intent.putExtra("pay_info", mPayinfo);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        GlobalUtil.safeShowDialog(this, 7, ResUtils.getStringResByName(this, "ebpay_confirm_abandon_pay"));
    }
}
