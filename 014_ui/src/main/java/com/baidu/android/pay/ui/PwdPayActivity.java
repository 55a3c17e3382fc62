/*
 * Runs the password-confirmation step of a payment, paying either from the wallet balance alone or
 * from one of the user's bound cards. initData decides whether the balance covers the price and,
 * if not, loads the card list and picks the first complete card. initView and setAttribute fill
 * the screen from PayDataCache, and initEvent wires the listeners. submitPay then takes one of
 * three routes: balance pay, a card that needs an SMS code (password check, then PwdPaySmsActivity
 * with request 100), or a direct card pay. Each request answers through
 * BaiduPayDelegate.onHandleResult, which closes progress dialog 1 and shows the outcome.
 * selectedIndex, bondCards and cardListExpanded are shared by the card-list builders, the back key
 * and submitPay.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.BaiduPayDelegate;
import com.baidu.android.pay.PayCallBack;
import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.data.PayDataCache;
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.DirectPayPay;
import com.baidu.android.pay.model.DirectPayPostInfo;
import com.baidu.android.pay.request.PayHelper;
import com.baidu.android.pay.request.PwdCheckHelper;
import com.baidu.android.pay.resource.ResUtils;
import com.baidu.android.account.util.DisplayUtil;
import com.baidu.android.account.util.GlobalUtil;
import com.baidu.android.pay.util.PasswordUtil;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.account.util.StatServiceEvent;
import com.baidu.android.pay.view.ConfirmDialog;
import com.baidu.android.pay.view.SixNumberPwdView;

import java.math.BigDecimal;

@SuppressLint("InlinedApi")
public class PwdPayActivity extends BasePayActivity {
    // 输入密码的地方
    private TextView balanceTip;
    /**
     * Shown only when the pay amount is displayed alone; the mixed balance-plus-card mode hides it
     * and shows balanceTip instead.
     */
    private LinearLayout payAmountLayout;
    private TextView payAmountView;
    private TextView goodsNameView;
    private LinearLayout tipListLayout;
    private TextView payAmountTip;

    /**
     * Filled by the user; its completion state enables payButton, and submitPay reads its digits
     * for every pay route.
     */
    SixNumberPwdView pwdInputBox;

    View forgetPwdView;
    
    private TextView errorTip;
    Button payButton;
    private Button closeButton;

    View errorArea;

    private LinearLayout ebpayLayout;
    
    TextView noPassLabel;



    /**
     * Created in initData; submitPay recreates it if it is null before any balance or card pay.
     */
    private PayHelper payHelper;


    BondCard selectedCard;
    BondCard[] bondCards;
    /**
     * True while setBindingCards has the full card list open; onBackPressed uses it to collapse
     * the list instead of asking to abandon the payment.
     */
    boolean cardListExpanded = false;
    /**
     * Set once in initData when the balance alone covers the price; in that mode bondCards stays
     * null and no card row is built.
     */
    private boolean balanceOnlyPay = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Without pay info the screen cannot be set up, so false is returned to the base class.
        if (mPayinfo == null) {
            return false;
        }
        
        isOneKeyPay = true;
        // Both conditions are needed: balance pay must be enabled and the cached balance must
        // cover mPrice.
        if (mEnabledBalancePay && PayDataCache.getInstance().canPayByBalance(mPrice)) {
            balanceOnlyPay = true;
        }
        
        if (!balanceOnlyPay) {
            // Transfers and balance top-ups use a different card list from ordinary payments.
            if (isZhuanZhang() || isBalanceCharge()) {
                bondCards = PayDataCache.getInstance().getCardsForTransfer();
            } else {
                bondCards = PayDataCache.getInstance().getCardsForPay();
            }
            // Moves selectedIndex past incomplete cards until it reaches the first complete one.
            // For cards [incomplete, complete, complete] it ends at 1; if no card is complete it
            // ends equal to bondCards.length, which makes showCollapsedCard draw nothing and
            // submitPay finish the screen.
            for (BondCard card : bondCards) {
                if (card.isCompled()) {
                    break;
                } else {
                    selectedIndex++;
                }
            }
        }
        payHelper = new PayHelper(this);

        return true;
    }

    @Override
    @SuppressLint("NewApi")
    public void initView(String layoutId) {
        // The layoutId argument is ignored and this layout is always inflated.
        super.initView("ebpay_one_key_pay");
        setTitleText("ebpay_input_mobile_pwd");

        payAmountLayout=(LinearLayout)findViewById(ResUtils.getId(this, "pay_amount_layout"));
        goodsNameView=(TextView)findViewById(ResUtils.getId(this, "goods_name"));
        balanceTip=(TextView)findViewById(ResUtils.getId(this, "pay_balance_amount_tip"));
        bankBgLayout= (RelativeLayout) findViewById(ResUtils.getId(this, "bank_bg_layout"));

        // Three layouts: balance alone shows the goods name; balance enabled but insufficient
        // shows the combined balance tip and hides the amount row; no balance pay shows the goods
        // name.
        if (balanceOnlyPay) {
            balanceTip.setVisibility(View.GONE);
            goodsNameView.setVisibility(View.VISIBLE);
        } else if (mEnabledBalancePay){
            balanceTip.setVisibility(View.VISIBLE);
            String goodsName = "";
            if (isHuaFeiCharge()) {
                goodsName = "话费充值";
            } else {
            if (PayDataCache.getInstance().getGoodsInfo() == null) {
                goodsName = "";
            } else if (PayDataCache.getInstance().getGoodsInfo().goods_name!=null&&PayDataCache.getInstance().getGoodsInfo().goods_name.length()>6) {
                goodsName = PayDataCache.getInstance().getGoodsInfo().goods_name.substring(0, 5)+"...";
            } else {
                goodsName = PayDataCache.getInstance().getGoodsInfo().goods_name;
            }
            }
            String needPayAmount=priceToBigDecimal(mPrice).toString();
            String balanceAmount=priceToBigDecimal(PayDataCache.getInstance().getBalance()).toString();
            
            
            // The format string takes four values in order: goods name, full amount due, current
            // balance and the getGroupPrice amount.
            String re=String.format(ResUtils.getStringResByName(this, "ebpay_wallet_banlance_tip"), goodsName,needPayAmount,balanceAmount,priceToBigDecimal(getGroupPrice()));
            SpannableStringBuilder builder = new SpannableStringBuilder(re);
            // Enlarges everything after the "还需支付" marker (4 characters) to 18 dip. If the text
            // lacks the marker, lastIndexOf gives -1 and the span starts at index 3.
            builder.setSpan(new AbsoluteSizeSpan(18, true), re.lastIndexOf("还需支付")+4, re.length(), 18);
            balanceTip.setText(builder);
            goodsNameView.setVisibility(View.GONE);
            payAmountLayout.setVisibility(View.GONE);
        } else {
            balanceTip.setVisibility(View.GONE);
            goodsNameView.setVisibility(View.VISIBLE);
        }
        
        payAmountView = (TextView) findViewById(ResUtils.getId(this,
                "pay_amount"));
        
        tipListLayout = (LinearLayout) findViewById(ResUtils.getId(this,
                "tip_list_layout"));
        payAmountTip=(TextView)findViewById(ResUtils.getId(this,"pay_amount_tip"));

        pwdInputBox = (SixNumberPwdView) findViewById(ResUtils.getId(this,
                "pwdInputBox"));

        forgetPwdView = findViewById(ResUtils.getId(this, "forget_pwd"));
        
        errorTip = (TextView) findViewById(ResUtils.getId(this, "error_tip"));
        
        payButton = (Button) findViewById(ResUtils
                .getId(this, "btn_pay"));
        // Stays disabled until the six-digit box reports a complete password; no-pass mode enables
        // it in setAttribute.
        payButton.setEnabled(false);

        closeButton = (Button) findViewById(ResUtils.getId(this, "btn_close"));

        errorArea = findViewById(ResUtils.getId(this, "error_area"));

        // 设置横版下的宽度适应
        errorArea.setVisibility(View.GONE);
        ebpayLayout = (LinearLayout)findViewById(ResUtils.getId(this, "layout_ebpay_ll"));
        // In landscape the horizontal padding is multiplied by four, so a 10 px side padding
        // becomes 40 px and the content is narrower.
        if (ebpayLayout != null&&mOrition==Configuration.ORIENTATION_LANDSCAPE) {
            ebpayLayout.setPadding(
                    ebpayLayout.getPaddingLeft() * 4,
                    ebpayLayout.getPaddingTop(),
                    ebpayLayout.getPaddingRight() * 4,
                    ebpayLayout.getPaddingBottom());
        }
        
        this.noPassLabel= (TextView) findViewById(ResUtils.getId(this, "ebpay_nopass_lable"));

        //选择其它银行卡付款
        selectOtherPayType = (TextView) findViewById(ResUtils.getId(this, "select_other_paytype"));
        // Leaving for another payment method is reported to the caller as a client cancel.
        selectOtherPayType.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (!isFastDoubleClick()) {
                    callBackClientCancel();
                }
            }
        });
        PayCallBack callBack = BaiduPay.getInstance().getPayBack();
        try {
            // This reduces to callBack != null && !isPreCashier(): the link is hidden then and
            // shown when there is no callback or the caller is a pre-cashier. If isPreCashier
            // throws, the payment is cancelled back to the client.
            if (callBack != null&& (callBack == null || !callBack.isPreCashier())) {
                selectOtherPayType.setVisibility(View.GONE);
            } else {
                selectOtherPayType.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            callBackClientCancel();
        }
        
        // 免密支付相关
        this.noPassCheckbox=(CheckBox)findViewById(ResUtils.getId(this, "nopass_ckbox"));
        this.noPassCheckboxLabel=(TextView)findViewById(ResUtils.getId(this, "nopass_ckbox_lable"));

        // Must run after every findViewById above, because setAttribute writes to the amount,
        // card-list, password and no-pass views.
        setAttribute();
        
        refreshSubmitText();
    }

    /**
     * Declared after initView but assigned there; initEvent and setAttribute depend on them being
     * non-null.
     */
    private TextView selectOtherPayType;
    private RelativeLayout bankBgLayout;
    private CheckBox noPassCheckbox;
    private TextView noPassCheckboxLabel;

    @Override
    public void initEvent() {
        super.initEvent();

        // Tapping the card area opens the full list with the current card on top.
        bankBgLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (!isFastDoubleClick()) {
                    setBindingCards(selectedIndex);
                }
            }
        });
        
        if (balanceOnlyPay) {
            // Called after setOnClickListener, which makes the view clickable again; reversing the
            // order would re-enable the card list in balance-only mode.
            bankBgLayout.setClickable(false);
        }

        // 忘记密码
        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFastDoubleClick()) {
                    // Passes the selected card, or null when there is no valid selection
                    // (balance-only mode, or no complete card).
                    goForgetPwd(bondCards == null || selectedIndex >= bondCards.length ? null : bondCards[selectedIndex]);
                }
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No double-click check here because submitPay does its own.
                submitPay();
            };

        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFastDoubleClick()) {
                    finish();
                }
            };
        });

        pwdInputBox.addSixNumberPwdChangedListenter(new SixNumberPwdView.SixPwdChangedListenter() {

            @Override
            public void pwdChanged(SixNumberPwdView pwdView,
                    boolean isComplete, String pwd) {
                // Enables paying only once all six digits are entered; any edit also clears the
                // previous error tip.
                if (isComplete) {
                    payButton.setEnabled(true);
                } else {
                    payButton.setEnabled(false);
                }

                showErrorTip(null);
            }
        });

        noPassCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking shows the limit warning; unchecking does nothing. It also fires
                // when setAttribute checks the box from code while it was unchecked.
                if(isChecked){
                    showNoPassWarn(PayDataCache.getInstance().getNoPassInfo().nopass_amt_max);
                }
            }
        });
    }
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        // Dialog 15 asks the user to complete card info; its positive button checks the password
        // and goes on to card binding.
        case 15:
            ConfirmDialog ibd = (ConfirmDialog) dialog;
            ibd.setMessage(ResUtils.getStringResByName(this,
                    "ebpay_tip_complete"));
            ibd.setCanceledOnTouchOutside(false);
            ibd.setNegativeButton(
                    ResUtils.getStringResByName(this, "ebpay_cancel"), new PwdPayDismissListener(this));

            ibd.setPositiveButton(
                    ResUtils.getStringResByName(this,
                            "ebpay_fill_info"), new PwdPayConfirmListener(this));
            break;
        // Shown by submitPay when a pay request returns ERROR_PWD_LOCKED, with the request's
        // status message; the positive button offers the customer-service call.
        case 17:
            ConfirmDialog ibd2 = (ConfirmDialog) dialog;
            ibd2.setMessage(mDialogMsg);
            ibd2.setCanceledOnTouchOutside(false);
            ibd2.setNegativeButton(
                    ResUtils.getStringResByName(this, "ebpay_cancel"), new PwdPayCancelDismissListener(this));

            ibd2.setPositiveButton(
                    ResUtils.getStringResByName(this,
                            "ebpay_call_kefu"), new PwdPayCallHelpListener(this));
            break;
        // Shown by onBackPressed when the card list is closed; the wording switches to the
        // balance-charge version when the pay came from a balance top-up.
        case 18:
            ConfirmDialog ibd3 = (ConfirmDialog) dialog;
            ibd3.setCanceledOnTouchOutside(false);
            if (mPayinfo != null
                    && "pay_from_balance_charge".equals(mPayinfo.getPayFrom())) {
                ibd3.setMessage(ResUtils.getStringResByName(this,
                        "ebpay_confirm_abandon_balance_charge"));
            } else {
                ibd3.setMessage(ResUtils.getStringResByName(this,
                        "ebpay_confirm_abandon_pay"));
            }
            ibd3.setNegativeButton(
                    ResUtils.getStringId(this, "ebpay_cancel"),
                    new DialogInterface.OnClickListener() {
                        // Leaves the user on the payment screen.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            int buttonTextId = ResUtils.getStringId(this, "ebpay_abandon_pay");
            if (mPayinfo != null
                    && "pay_from_balance_charge".equals(mPayinfo.getPayFrom())) {
                buttonTextId = ResUtils.getStringId(this,
                        "ebpay_abandon_balance_charge");
            }
            ibd3.setPositiveButton(buttonTextId, new DialogInterface.OnClickListener() {
                        // Reports a user cancel before closing, so the caller learns the payment
                        // was abandoned.
                        public void onClick(DialogInterface dialog, int which) {
                            callBackClientUserCancel();
                            finish();
                        }
                    });
            break;
        default:
            // Any other dialog id, including progress dialog 1, is prepared by the base class.
            super.onPrepareDialog(id, dialog);
            break;
        }
    }

    final void submitPay() {

        // Guards all three pay routes against a repeated tap starting two requests.
        if (isFastDoubleClick()) {
            return;
        }
        //如果选择了免密支付，设置免密支付的标记
        if(noPassCheckbox.isChecked()&&noPassCheckbox.getVisibility()==View.VISIBLE){
            PayDataCache.getInstance().setNoPassChecked(true);
        }else{
            PayDataCache.getInstance().setNoPassChecked(false);   
        }
        
        if (!balanceOnlyPay) {
            // An invalid selection, such as selectedIndex == bondCards.length when no card is
            // complete, closes the screen instead of paying.
            if (bondCards==null||selectedIndex>=bondCards.length || bondCards[selectedIndex] == null) {
                finish();
                return;
            }

            // A card without its holder's info is completed first (dialog 15).
            if (!bondCards[selectedIndex].isCompled()) {
                GlobalUtil.safeShowDialog(this, 15, "");
                return;
            }

            // Cards that need an SMS code pay through PwdPaySmsActivity, and the password is
            // checked here first.
            if (bondCards[selectedIndex].pay_need_sms_code()) {
                // In no-pass mode the password check is skipped and a fixed literal is passed as
                // extra_pay_pass.
                if (PayDataCache.getInstance().isNoPassPay()) {
                    Bundle extras = getIntent().getExtras();
                    if (extras == null) {
                        extras = new Bundle();
                    }
                    extras.putSerializable("extra_bond_card",
                            bondCards[selectedIndex]);
                    extras.putSerializable("extra_pay_pass",
                            "111");
                    // Request 100 is matched in onActivityResult to restore password mode when the
                    // SMS screen returns RESULT_OK.
                    startActivityForResultWithExtras(extras,
                            PwdPaySmsActivity.class,
                            100);
                } else {
                    // A fresh seed is mixed into the entered password, and the seed is encrypted
                    // with SafePay; checkPwd receives the handled password, getpw's value and the
                    // encrypted seed in that order.
                    String seed = PasswordUtil.getSeed();
                    String pwd = PasswordUtil.handlePwd(pwdInputBox.getPwd(), seed);
                    String first6 = SafePay.getInstance().encrypt(seed);
                    String last6 = SafePay.getInstance().getpw();
                    // Progress dialog 1 stays up until the callback cancels it.
                    GlobalUtil.safeShowDialog(this, 1,
                            ResUtils.getStringResByName(PwdPayActivity.this,
                                    "ebpay_safe_handle"));
                    new PwdCheckHelper(this).checkPwd(
                            pwd, last6, first6, new BaiduPayDelegate() {
                                @Override
                                public void onHandleResult(
                                        Class<?> activityClass, Class<?> viewCtler,
                                        int statusCode, String statusMsg,
                                        Object response) {
                                    // Results addressed to another controller are ignored, and the
                                    // progress dialog is left open for them.
                                    if (viewCtler == PwdPayActivity.class) {
                                        cancelDialog(1);
                                        if (statusCode == 0) {
                                            Bundle extras = getIntent().getExtras();
                                            if (extras == null) {
                                                extras = new Bundle();
                                            }
                                            extras.putSerializable(
                                                    "extra_bond_card",
                                                    bondCards[selectedIndex]);
                                            // The check's response object is forwarded to the SMS
                                            // screen as extra_pay_pass.
                                            extras.putSerializable(
                                                    "extra_pay_pass",
                                                    (java.io.Serializable) response);
                                            startActivityForResultWithExtras(
                                                    extras,
                                                    PwdPaySmsActivity.class,
                                                    100);
                                        } else {
                                            String message = statusMsg;
                                            // An empty status message falls back to the generic
                                            // network-failure text.
                                            if (TextUtils.isEmpty(message)) {
                                                message = getString(ResUtils.getStringId(
                                                        PwdPayActivity.this,
                                                        "internal_net_fail"));
                                            }
    
                                            showErrorTip(message);
                                        }
                                    }
                                }
                            });
                }
            } else {
                // Non-SMS card route: it records a click event, ends the whole-flow timer and
                // starts the pay timer, each only when a merchant number is known.
                if (mSpNo != null) {
                    PayStatisticsUtil.onEvent(this,
                            StatServiceEvent.ONE_KEY_CLICK_PAY, mSpNo);
                }
                GlobalUtil.safeShowDialog(this, 1,
                        ResUtils.getStringResByName(this, "ebpay_paying"));
                if (mSpNo != null) {
                    PayStatisticsUtil.onEventEnd(PwdPayActivity.this,
                            StatServiceEvent.TIME_ALL_PAY, mSpNo);
                    PayStatisticsUtil.onEventStart(PwdPayActivity.this,
                            StatServiceEvent.TIME_PAY, mSpNo);
                }
                if (payHelper == null) {
                    payHelper = new PayHelper(this);
                }
                // The direct card pay needs easypay post info from the cached order; if the order,
                // easypay or post_info is missing, the progress dialog is closed and no message is
                // shown.
                DirectPayPay pay = PayDataCache.getInstance().getDirectPayPay();
                if (pay != null && pay.easypay != null) {
                    DirectPayPostInfo postData = pay.easypay.post_info;
                    if (postData != null) {
                        // Sends the raw password, not the seed-handled form used by the SMS route.
                        // card_type is turned into a string by appending "", and the two empty
                        // strings fill unused arguments.
                        payHelper.doEasyPay(
                                mPayinfo.mPrice,
                                bondCards[selectedIndex].account_no,
                                bondCards[selectedIndex].card_type+"",
                                bondCards[selectedIndex].mobile,
                                bondCards[selectedIndex].true_name,
                                pwdInputBox.getPwd(), "", "",
                                bondCards[selectedIndex].account_bank_code,
                                postData, new BaiduPayDelegate() {

                                    @Override
                                    public void onHandleResult(
                                            Class<?> activityClass, Class<?> viewCtler,
                                            int statusCode, String statusMsg,
                                            Object response) {
                                        if (viewCtler == PwdPayActivity.class) {
                                            // Status 0 reports success to the caller, a locked
                                            // password opens dialog 17, and any other code is
                                            // shown in the error tip.
                                            switch (statusCode) {
                                            case 0:
                                                cancelDialog(1);
                                                callBackPaySuccess();
                                                break;
                                            case PayHelper.ERROR_PWD_LOCKED:
                                                cancelDialog(1);
                                                GlobalUtil.safeShowDialog(PwdPayActivity.this, 17, statusMsg);
                                                break;
                                            default:
                                                cancelDialog(1);
                                                showErrorTip(statusMsg);
                                                break;
                                            }
                                        }
                                    }
                                });
                    } else {
                        cancelDialog(1);
                    }
                } else {
                    cancelDialog(1);
                }
            }
        } else {
            // Balance-only route.
            if (payHelper == null) {
                payHelper = new PayHelper(this);
            }
            DirectPayPay pay = PayDataCache.getInstance().getDirectPayPay();
            // Rechecks the balance at submit time; if it no longer covers mPrice, nothing happens
            // and no dialog is shown.
            if (mEnabledBalancePay && PayDataCache.getInstance().canPayByBalance(mPrice)) {
                if (pay != null && pay.balance != null) {
                    DirectPayPostInfo postData = pay.balance.post_info;
                    if (postData != null) {
                        // Unlike the card route, the progress dialog opens only after post_info is
                        // confirmed, so a missing order leaves no dialog to close.
                        GlobalUtil.safeShowDialog(this, 1,
                                ResUtils.getStringResByName(this, "ebpay_paying"));
                        payHelper.doBalancePay(pwdInputBox.getPwd(), postData, new BaiduPayDelegate() {
                            
                            @Override
                            public void onHandleResult(Class<?> activityClass, Class<?> viewCtler, int statusCode,
                                    String statusMsg, Object response) {
                                if (viewCtler == PwdPayActivity.class) {
                                    // Handles results the same way as the card route: success,
                                    // locked password, or an error tip.
                                    switch (statusCode) {
                                    case 0:
                                        cancelDialog(1);
                                        callBackPaySuccess();
                                        break;
                                    case PayHelper.ERROR_PWD_LOCKED:
                                        cancelDialog(1);
                                        GlobalUtil.safeShowDialog(PwdPayActivity.this, 17, statusMsg);
                                        break;
                                    default:
                                        cancelDialog(1);
                                        showErrorTip(statusMsg);
                                        break;
                                    }
                                }
                            }
                        });
                    }
                }
                return;
            }
        }
    }

    /**
     * Null or empty text hides the tip; any other text shows it.
     */
    private void showErrorTip(String error) {
        if (errorTip != null) {
            errorTip.setVisibility(TextUtils.isEmpty(error) ? View.GONE
                    : View.VISIBLE);
            errorTip.setText(error);
        }
    }

    /**
     * Shows a toast, falling back to the wrong-password text when no message is given.
     */
    protected void passError(String message) {
        if (TextUtils.isEmpty(message)) {
            message = getString(ResUtils.getStringId(PwdPayActivity.this,
                    "ebpya_password_wrong"));
        }
        showToast(message);
    }

    /**
     * Shows a toast, falling back to the verification-error text when no message is given.
     */
    protected void verifySmsError(String message) {
        if (TextUtils.isEmpty(message)) {
            message = getString(ResUtils.getStringId(PwdPayActivity.this,
                    "ebpay_error_cer_"));
        }
        showToast(message);
    }
    
    /**
     * Rebuilds the amount, goods name, card row, password/no-pass mode and no-pass checkbox from
     * the current cache state; it runs again after each card selection in the list.
     */
    public void setAttribute() {
        payAmountTip.setVisibility(View.GONE);
        // Falls back to "0" when mPrice is empty or priceToBigDecimal returns null.
        String payTotal ="0";
        if(!TextUtils.isEmpty(mPrice)){
            BigDecimal bigPrice = priceToBigDecimal(mPrice);
            if(bigPrice != null){
                payTotal = bigPrice.toString();
            }
        }
        if (mEnabledBalancePay) {
            // When the balance covers the price, the balance note is shown and the card list is
            // hidden.
            if(PayDataCache.getInstance().canPayByBalance(mPrice)){
                payAmountTip.setVisibility(View.VISIBLE);
                tipListLayout.setVisibility(View.GONE);
            }else{
                // When the balance falls short, getGroupPrice gives the displayed amount, and an
                // empty result is shown as "0".
                payTotal = getGroupPrice();
                BigDecimal bigPrice = priceToBigDecimal(payTotal);
                if(bigPrice != null){
                    payTotal = bigPrice.toString();
                }
                if(TextUtils.isEmpty(payTotal)){
                    payTotal = "0";
                }
            }            
        }
        payAmountView.setText(payTotal+"元");
        
        // Name priority: transfer, phone top-up, balance top-up (cached goods name, else
        // mGoodsName), then mGoodsName.
        if(isZhuanZhang()){
            goodsNameView.setText("转账");
        }else if (isHuaFeiCharge()) {
            goodsNameView.setText("话费充值");
        } else if ("pay_from_balance_charge".equals(mPayinfo.getPayFrom())) {
            if (PayDataCache.getInstance().getGoodsInfo() != null
                    && PayDataCache.getInstance().getGoodsInfo().goods_name != null) {
                goodsNameView.setText(PayDataCache.getInstance().getGoodsInfo().goods_name);
            } else {
                goodsNameView.setText(mGoodsName);
            }
        } else {
            goodsNameView.setText(mGoodsName);
        }
        // The card row is drawn only in card modes with at least one card.
        if (!balanceOnlyPay && bondCards != null && bondCards.length > 0) {
            showCollapsedCard();
        }
        // In no-pass mode, paying needs no password: the box is hidden, the label shown and the
        // button enabled at once.
        if(PayDataCache.getInstance().isNoPassPay()){
            setTitleText("ebpay_nopass_title");
            payButton.setEnabled(true);
            this.noPassLabel.setVisibility(View.VISIBLE);
            this.pwdInputBox.setVisibility(View.GONE);
        }else{
            setTitleText("ebpay_input_mobile_pwd");
            this.noPassLabel.setVisibility(View.GONE);
            this.pwdInputBox.setVisibility(View.VISIBLE);
        }
        //免密勾选相关
        if(PayDataCache.getInstance().isNoPassOpened()){
            noPassCheckbox.setVisibility(View.GONE);
            noPassCheckboxLabel.setVisibility(View.GONE);
            noPassCheckbox.setChecked(false);
        }else{
            //显示勾选
            BigDecimal money = priceToBigDecimal(PayDataCache.getInstance().getNoPassInfo().nopass_amt_max);
            String labelFomat=ResUtils.getStringResByName(this, "ebpay_checkbox_lable");
            String labelStr=String.format(labelFomat,money);
            if(!TextUtils.isEmpty(labelStr)){
                SpannableString labelSpannable=new SpannableString(labelStr);
                ForegroundColorSpan fcsStatus = new ForegroundColorSpan(Color.rgb(188,188,188));
                int statuLength = labelSpannable.length();
                // From index 6 to the end the label is grey; for a 20-character label, characters
                // 6 to 19 are grey. Labels shorter than six leave the checkbox's visibility and
                // state unchanged.
                if(statuLength>=6){
                    //勾选说明从第7个字起设置灰色
                    labelSpannable.setSpan(fcsStatus, 6, labelSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    noPassCheckboxLabel.setText(labelSpannable);
                    // The opt-in starts checked, so the limit warning listener may fire here.
                    noPassCheckbox.setChecked(true);
                    noPassCheckbox.setVisibility(View.VISIBLE);
                    noPassCheckboxLabel.setVisibility(View.VISIBLE);
                }
            }
        }
        
    }

    /**
     * Masks a card number down to its last four digits: "6222020012345678" gives "****5678". A
     * number of three or fewer characters is kept whole ("12" gives "****12"), and an empty one
     * gives "".
     */
    private String getCardNumberNote(String account_no) {
        if (TextUtils.isEmpty(account_no))
            return "";
        int length = account_no.length();
        String last4Less4Length =  length > 3  ? account_no.substring(length - 4) : account_no;
        return  "****"+last4Less4Length;
    }
    
    /**
     * card_type 1 gets the credit label; every other value gets the debit label.
     */
    private String getCardName(BondCard card) {
        if (card.card_type == 1)
            return card.bank_name +" "+ this.getString(ResUtils.getStringId(this, "ebpay_pay_mode_credit"));
        else
            return card.bank_name +" "+ this.getString(ResUtils.getStringId(this, "ebpay_pay_mode_debit"));
    }

    /**
     * Index into bondCards; it may equal bondCards.length when no complete card exists, which each
     * card method checks before use.
     */
    int selectedIndex = 0;

    /**
     * Opens the full card list: the card at index on top with an up arrow, then the other cards,
     * then a "use new card" row.
     */
    public void setBindingCards(int index) {

        if (tipListLayout == null)
            return;
        
        // Lets onBackPressed collapse the list instead of showing the abandon dialog.
        cardListExpanded = true;
        tipListLayout.removeAllViews();
        tipListLayout.setBackgroundDrawable(ResUtils.getDrawableByName(
                this, "ebpay_pwdpay_banklist_bg"));
        tipListLayout.setPadding(2, 2, 2, 2);
        
        showExpandedCardItem(index);
        
        // Runs one step past the last card to add the new-card row. With 3 cards and index 1, rows
        // appear as card 1, card 0, card 2, then new card.
        for (int i = 0; i <= bondCards.length; i++) {

            if (i == index) {
                continue;
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(
                            this, 40));

            // The extra step adds the bind-new-card row, which starts card binding with no
            // password.
            if (i == bondCards.length) {
                TextView useNewCardTextView = new TextView(this);

                useNewCardTextView.setTextColor(ResUtils.getColorByName(this,
                        "ebpay_text_blue2"));
                useNewCardTextView.setTextSize(15);
                useNewCardTextView.setBackgroundDrawable(ResUtils.getDrawableByName(
                        this, "ebpay_pwdpay_down_selector"));
                useNewCardTextView.setText(ResUtils.getStringResByName(this,
                        "ebpay_use_new_bankcard"));
                useNewCardTextView.setGravity(Gravity.CENTER);
                useNewCardTextView.setLayoutParams(lp);
                useNewCardTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToBindCard(BIND_BASE_PAY, null);
                    }
                });

                tipListLayout.addView(useNewCardTextView);
            } else {
                LinearLayout tipItemView = (LinearLayout) LayoutInflater.from(this)
                        .inflate(ResUtils.getLayoutId(this,
                                "ebpay_one_key_tip_layout"), null);
                tipItemView.setBackgroundDrawable(ResUtils.getDrawableByName(
                        this, "ebpay_pwdpay_middle_selector"));
                tipItemView.setPadding(DisplayUtil.dip2px(this, 18), 0,
                        DisplayUtil.dip2px(this, 18), 0);
                TextView cardUnEncryptNumberView = (TextView) tipItemView
                        .findViewById(ResUtils.getId(this, "tip_content"));
                BondCard card = bondCards[i];
                ((TextView)(tipItemView.findViewById(ResUtils
                        .getId(this, "tip_type")))).setText(getCardName(card));
                ((TextView)(tipItemView.findViewById(ResUtils
                        .getId(this, "tip_type")))).setTextColor(ResUtils.getColorByName(
                                this, "ebpay_black"));
                cardUnEncryptNumberView.setText(getCardNumberNote(card.account_no));
                cardUnEncryptNumberView.setTextColor(ResUtils.getColorByName(
                        this, "ebpay_black"));
                // The tag holds the card's index so the shared click handler knows which card was
                // picked.
                tipItemView.setTag(i);
                
                tipItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // Picking a card collapses the list and reruns setAttribute so the
                            // amount, mode and checkbox match the new selection.
                            selectedIndex = (Integer)v.getTag();
                            showCollapsedCard();
                            setAttribute();
                    }
                });
                tipItemView.setLayoutParams(lp);
                tipListLayout.addView(tipItemView);
                // A 2 px divider follows each card row but not the new-card row.
                View line = new View(this);
                line.setBackgroundColor(ResUtils.getColorByName(
                        this, "ebpay_gray_divider_line_color"));
                line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
                tipListLayout.addView(line);

            }
        }
    }

    /**
     * Replaces the list with a single row for the selected card and a down arrow; tapping it opens
     * the full list.
     */
    final void showCollapsedCard() {

        // Returns without drawing in balance-only mode and when no complete card was found.
        if (tipListLayout == null || bondCards == null || selectedIndex >= bondCards.length) {
            return;
        }

        cardListExpanded = false;
        tipListLayout.removeAllViews();
        // Color 0 is fully transparent, which clears the list background set by setBindingCards.
        tipListLayout.setBackgroundColor(0);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                DisplayUtil.dip2px(this, 40));
        LinearLayout tipItemView = (LinearLayout) LayoutInflater.from(this)
                .inflate(ResUtils.getLayoutId(this, "ebpay_one_key_tip_layout"),
                        null);
        tipItemView.setPadding(DisplayUtil.dip2px(this, 18), 0,
                DisplayUtil.dip2px(this, 18), 0);
        TextView cardUnEncryptNumberView = (TextView) tipItemView
                .findViewById(ResUtils.getId(this, "tip_content"));
        BondCard card = bondCards[selectedIndex];
        ((TextView)(tipItemView.findViewById(ResUtils
                .getId(this, "tip_type")))).setText(getCardName(card));
        ((TextView)(tipItemView.findViewById(ResUtils
                .getId(this, "tip_type")))).setTextColor(ResUtils.getColorByName(
                this, "ebpay_text_blue2"));
        cardUnEncryptNumberView.setText(getCardNumberNote(card.account_no));
        cardUnEncryptNumberView.setTextColor(ResUtils.getColorByName(
                this, "ebpay_text_blue2"));
        Drawable d = ResUtils.getDrawableByName(this, "bd_wallet_arrow_down");
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        cardUnEncryptNumberView.setCompoundDrawables(null, null, d, null);
        cardUnEncryptNumberView.setGravity(Gravity.LEFT);
        tipItemView.setLayoutParams(lp);
        tipItemView.setBackgroundDrawable(null);
        tipItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBindingCards(selectedIndex);
            }
        });
        tipListLayout.addView(tipItemView);

    }
    
    /**
     * The parameter hides the field of the same name; the row shows the card at the given index.
     */
    private void showExpandedCardItem(int selectedIndex) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                DisplayUtil.dip2px(this, 40));
        LinearLayout tipItemView = (LinearLayout) LayoutInflater.from(this)
                .inflate(ResUtils.getLayoutId(this, "ebpay_one_key_tip_layout"),
                        null);
        tipItemView.setBackgroundDrawable(ResUtils.getDrawableByName(this,
                "ebpay_pwdpay_up_selector"));
        tipItemView.setPadding(DisplayUtil.dip2px(this, 18), 0,
                DisplayUtil.dip2px(this, 18), 0);
        TextView cardUnEncryptNumberView = (TextView) tipItemView
                .findViewById(ResUtils.getId(this, "tip_content"));
        BondCard card = bondCards[selectedIndex];
        ((TextView)(tipItemView.findViewById(ResUtils
                .getId(this, "tip_type")))).setText(getCardName(card));
        ((TextView)(tipItemView.findViewById(ResUtils
                .getId(this, "tip_type")))).setTextColor(ResUtils.getColorByName(
                this, "ebpay_text_blue2"));
        cardUnEncryptNumberView.setText(getCardNumberNote(card.account_no));
        cardUnEncryptNumberView.setTextColor(ResUtils.getColorByName(
                this, "ebpay_text_blue2"));
        Drawable d = ResUtils.getDrawableByName(this, "bd_wallet_arrow_up");
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        cardUnEncryptNumberView.setCompoundDrawables(null, null, d, null);
        cardUnEncryptNumberView.setGravity(Gravity.LEFT);
        tipItemView.setTag(selectedIndex);
        
        // Tapping the top row rebuilds the same expanded list.
        tipItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    setBindingCards((Integer)v.getTag());
            }
        });
        
        tipItemView.setLayoutParams(lp);
        tipListLayout.addView(tipItemView);
        View line = new View(this);
        line.setBackgroundColor(ResUtils.getColorByName(
                this, "ebpay_gray_divider_line_color"));
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        tipListLayout.addView(line);
    }
    /**
     * Sets the pay button label; initView calls it once after setAttribute.
     */
    final void refreshSubmitText() {
        payButton.setText(ResUtils.getStringResByName(this, "ebpay_submit_pay"));
    }

    @Override
    public void onBackPressed() {
        // While the list is open, back only closes it; otherwise it asks whether to abandon the
        // payment (dialog 18).
        if (cardListExpanded) {
            showCollapsedCard();
        } else {
            GlobalUtil.safeShowDialog(PwdPayActivity.this,
                    18, "");
        }
    }

    /**
     * Stores the no-pass choice by the same checked-and-visible rule as submitPay, then starts
     * card binding with the caller's extras.
     */
    final void goToBindCard(int from, String bindPassword) {
        if(noPassCheckbox.isChecked()&&noPassCheckbox.getVisibility() == View.VISIBLE){
            PayDataCache.getInstance().setNoPassChecked(true);
        }else{
            PayDataCache.getInstance().setNoPassChecked(false);   
        }
        
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        // bind_pwd is added only for a non-empty password; the new-card row passes null.
        if (!TextUtils.isEmpty(bindPassword)) {
            extras.putString("bind_pwd", bindPassword);
        }
        // Tells the binding flow which entry point started it.
        extras.putInt("bind_base_from", from);
        
        startBindFirstActivity(extras);
    }

    /**
     * 去绑卡
     */
    void startBindFirstActivity(Bundle bundle) {
        startActivityWithExtras(bundle, BindFirstActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the collapsed card row each time the screen returns, so it shows the current
        // selectedIndex.
        if (!balanceOnlyPay) {
            showCollapsedCard();
        }
        PayStatisticsUtil.onResume(this, "PwdPayAct");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PayStatisticsUtil.onPause(this, "PwdPayAct");
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the SMS screen returns RESULT_OK, the pay flow status is reset and the screen
        // switches back to password entry with the button disabled until six digits are typed
        // again.
        if(requestCode == 100 && resultCode == RESULT_OK){
            PayDataCache.getInstance().setPayFlowStatus(0);
            setTitleText("ebpay_input_mobile_pwd");
            payButton.setEnabled(false);
            this.pwdInputBox.setVisibility(View.VISIBLE);
            this.noPassLabel.setVisibility(View.GONE);
        }
        // Other results go to the base class, which also sees request 100 after the reset above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
