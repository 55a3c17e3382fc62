package com.baidu.android.pay.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.android.account.util.GlobalUtil;
import com.baidu.android.pay.BaiduPayDelegate;
import com.baidu.android.pay.data.PayDataCache;
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.DirectPayPostInfo;
import com.baidu.android.pay.request.PayHelper;
import com.baidu.android.pay.resource.ResUtils;
import com.baidu.android.pay.view.PhoneNumberDialog;


/**
 * Binds a new card and pays the order with it ("use a new card"), or completes a bound card
 * chosen from "has_binded_card": card number, holder and mobile, an SMS code to that mobile
 * (counted down by PayHandler), then one request to the server.
 */
public class BindFirstActivity extends BindBaseActivity {

    private static final int REQUEST_SELECT_CARD = 200;

    private EditText trueName;
    private EditText mobile;
    private EditText smsCode;

    @Override
    public void initView(String layoutName) {
        super.initView("ebpay_bind_first");
        setTitleText("ebpay_use_new_bankcard");
        trueName = (EditText) findViewById(ResUtils.getId(this, "true_name"));
        mobile = (EditText) findViewById(ResUtils.getId(this, "mobile"));
        smsCode = (EditText) findViewById(ResUtils.getId(this, "sms_code"));
        sendSmsButton = (Button) findViewById(ResUtils.getId(this, "btn_send_sms"));
    }

    @Override
    public void initEvent() {
        super.initEvent();
        final Object boundCards = getIntent().getSerializableExtra("has_binded_card");
        View selectCard = findViewById(ResUtils.getId(this, "btn_select_card"));
        selectCard.setVisibility(boundCards == null ? View.GONE : View.VISIBLE);
        View selectMobile = findViewById(ResUtils.getId(this, "btn_select_mobile"));
        selectMobile.setVisibility(boundCards == null ? View.GONE : View.VISIBLE);
        selectMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMobile((BondCard[]) boundCards);
            }
        });
        selectCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindFirstActivity.this, SelectBindCardActivity.class);
                intent.putExtra("has_binded_card", (java.io.Serializable) boundCards);
                startActivityForResult(intent, REQUEST_SELECT_CARD);
            }
        });
        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFormFilled(false)) {
                    return;
                }
                sendSmsButton.setEnabled(false);
                new PayHelper(BindFirstActivity.this).sendSms(mCardNo.getText().toString(),
                        mobile.getText().toString(), postInfo(), new BaiduPayDelegate() {
                            @Override
                            public void onHandleResult(Class<?> activityClass, Class<?> viewCtler, int statusCode,
                                    String statusMsg, Object response) {
                                smsAnswered(statusCode, statusMsg, response);
                                if (statusCode == 0) {
                                    startSmsCountdown();
                                }
                            }
                        });
            }
        });
        findViewById(ResUtils.getId(this, "btn_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick() || !isFormFilled(true)) {
                    return;
                }
                GlobalUtil.safeShowDialog(BindFirstActivity.this, 1, ResUtils.getStringResByName(
                        BindFirstActivity.this, "ebpay_paying"));
                new PayHelper(BindFirstActivity.this).doBindCardPay(mPrice, mCardNo.getText().toString(),
                        trueName.getText().toString(), mobile.getText().toString(), smsCode.getText().toString(),
                        postInfo(), payAnswer);
            }
        });
    }

    /** Offers the mobiles on file with the bound cards for the mobile field. */
    private void selectMobile(BondCard[] cards) {
        final java.util.List<String> numbers = new java.util.ArrayList<String>();
        for (BondCard card : cards) {
            if (!TextUtils.isEmpty(card.mobile) && !numbers.contains(card.mobile)) {
                numbers.add(card.mobile);
            }
        }
        PhoneNumberDialog dialog = new PhoneNumberDialog(this);
        dialog.setPhoneNumbers(numbers.toArray(new String[0]));
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mobile.setText(numbers.get(position));
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        GlobalUtil.safeShowDialog(this, 4, ResUtils.getStringResByName(this, "ebpay_confirm_abandon_pay"));
    }

    /** A bound card chosen to complete: its number and what is on file are filled in. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_CARD && resultCode == RESULT_OK) {
            BondCard card = (BondCard) data.getSerializableExtra("extra_bond_card");
            mCardNo.setText(card.account_no);
            trueName.setText(card.true_name);
            mobile.setText(card.mobile);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isFormFilled(boolean withCode) {
        if (TextUtils.isEmpty(mCardNo.getText()) || TextUtils.isEmpty(trueName.getText())
                || TextUtils.isEmpty(mobile.getText()) || (withCode && TextUtils.isEmpty(smsCode.getText()))) {
            showToast(ResUtils.getStringResByName(this, "ebpay_fill_info"));
            return false;
        }
        return true;
    }

    private DirectPayPostInfo postInfo() {
        return PayDataCache.getInstance().getDirectPayPay().easypay.post_info;
    }
}
