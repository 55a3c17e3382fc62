/*
 * Phone-number login by SMS code. The user enters a number and taps the code link;
 * askDynamicPassword validates the number and asks the server for a code. On success it starts a
 * 60-second countdown that blocks resends, and editing the number cancels that countdown.
 * phoneLogin validates both fields, shows progress dialog 221 and submits the login, whose result
 * code goes to handleLoginCallBack. On success an auth token is fetched asynchronously and passed
 * to loginSucced, whose agent reports back through the handler. The handler then calls
 * onCacheSuccess, which saves the token, notifies the AccountListener, logs out and finishes, or
 * onCacheFailed, which shows an error. Back, title back and cancel all return to
 * SampleLoginActivity with the original extras.
 */
package com.baidu.android.account.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.account.AccountListener;
import com.baidu.android.account.LoginProxy;
import com.baidu.android.account.agent.SampleLoginAgent;
import com.baidu.android.account.res.Res;
import com.baidu.android.account.util.CheckUtils;
import com.baidu.android.account.util.GlobalUtil;
import com.baidu.android.account.util.LogUtil;
import com.baidu.android.account.util.NetworkUtil;
import com.baidu.android.account.util.StatisticsUtil;
import com.baidu.android.account.view.ProgressDialog;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.ITokenCallback;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;
import com.baidu.sapi2.callback.LoginCallBack;

public class DynamicLoginActivity extends BaseActivity implements View.OnClickListener{

    private EditText etPhone;
    private EditText etSMSCode;
    private LinearLayout mTitleBack;
    private Button rlLogin; //登录按钮
    private TextView mSendSMS; //获取验证码
    private ImageView mPhoneClear; //手机号清除按钮
    
    /**
     * Set to false on every countdown tick and back to true when the countdown finishes or
     * resetSmsCode runs. askDynamicPassword refuses to send while it is false.
     */
    private boolean mCanSend = true; //是否允许获取短信验证码
    private ImageView mClose; //美化后取消按钮
    private CountDownTimer mTimer; 
    /**
     * Separate from the private agent in BaseActivity. A new one is created in each loginSucced
     * call and reports through handler.
     */
    private SampleLoginAgent mAgent;
    
    /**
     * Message codes that handler matches to route the agent's result to onCacheSuccess or
     * onCacheFailed.
     */
    public static final int MSG_ACCESS_TOKEN_SUCESS = 244;
    
    public static final int MSG_ACCESS_TOKEN_FAIL = 245;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate runs first so that orientation, calling pid and the exit receiver
        // are set before the layout is inflated.
        super.onCreate(savedInstanceState);
        setContentView(Res.layout(this, "aipay_dynamic_login"));
        StatisticsUtil.onEvent(getApplicationContext(), StatisticsUtil.EVENT_ENTER_SMSLOGIN);
        setupViews();
        initdata();
    }
    
    @Override
    public void onBackPressed() {
        // Goes back to the password login screen and carries over the extras this screen was
        // started with. super.onBackPressed then finishes this screen.
        Intent intent = new Intent(this, SampleLoginActivity.class);
        if(getIntent()!=null&&getIntent().getExtras()!=null){
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        super.onBackPressed();
    }
    
    @Override
    public void onDestroy() {
        // The countdown is cancelled so that no tick touches the views after the screen is gone.
        if(mTimer!=null){
            mTimer.cancel();
        }
        
        super.onDestroy();
    }
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case 221:
            // 221 is the progress dialog shown by phoneLogin. Its text is set each time before it
            // is shown.
            ProgressDialog pd = (ProgressDialog)dialog;
            pd.setMessage(Res.string(this, "sapi_reing"));
            break;
        }
    }
    
    @Override
    protected void setupViews() {
        super.setupViews();
        etPhone = (EditText)findViewById(Res.id(this, "sapi_dynamic_login_et_phone"));
         
        mPhoneClear = (ImageView) findViewById(Res.id(this, "phone_del"));
        mSendSMS = (TextView) findViewById(Res.id(this, "get_vercode"));
        mTitleBack = (LinearLayout) findViewById(Res.id(this, "title_back"));
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DynamicLoginActivity.this, SampleLoginActivity.class);
                if(getIntent()!=null&&getIntent().getExtras()!=null){
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);
                finish();
            }
        });
        
        etSMSCode = (EditText)findViewById(Res.id(this, "sapi_dynamic_login_et_smscode"));
     
        rlLogin = (Button) findViewById(Res.id(this, "phoneRegister"));
        mClose = (ImageView) findViewById(Res.id(this, "cancel"));
        etPhone.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the number re-enables sending and stops a running countdown, so a
                // new number can request a code at once.
                resetSmsCode();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the number field has text.
                if(s.length()>0){
                    mPhoneClear.setVisibility(View.VISIBLE);
                }
                else{
                    mPhoneClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
         
        etSMSCode.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        
        etSMSCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            // Nothing runs in portrait; there the code is requested only through the link's click.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // In landscape, focusing the code field requests an SMS code
                // right away.
                if(hasFocus&&DynamicLoginActivity.this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
                    askDynamicPassword();
                }
            }
        });
         
        mPhoneClear.setOnClickListener(this);
        mSendSMS.setOnClickListener(this);
        rlLogin.setOnClickListener(this);
        mClose.setOnClickListener(this);
    }

    private void initdata() {
        // Pre-fills the number from the "phone" extra, if the caller supplied one.
        etPhone.setText(getIntent().getStringExtra("phone"));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        AccountListener listener = LoginProxy.getInstance().getAccountListener();
        LogUtil.errord("listener="+(listener==null));
        // With no listener there is nowhere to deliver a login result, so the screen closes before
        // the user can start.
        if (listener == null) {
            finish();
            return;
        }
    }
    @Override
    public void onClick(View v) {
        
        if(v.getId()==Res.id(this, "phone_del")){
            etPhone.setText("");
            etPhone.requestFocus();
        }
        else if(v.getId()==Res.id(this, "smscode_del")){
            etSMSCode.setText("");
            etSMSCode.requestFocus();
        }
        else if(v.getId()==Res.id(this, "get_vercode")){
            askDynamicPassword();
        }
        else if(v.getId()==Res.id(this, "phoneRegister")){
            phoneLogin();
        }
        else if(v.getId()==Res.id(this, "cancel")){
            // Same navigation as back: return to SampleLoginActivity with the original extras.
            Intent intent = new Intent(this, SampleLoginActivity.class);
            if(getIntent()!=null&&getIntent().getExtras()!=null){
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            finish();
        }
    }
    
    /** 重新允许获取短信验证码并停止倒计时 **/
    private void resetSmsCode() {
        // Does nothing unless a countdown is running.
        if (!mCanSend) {
            mCanSend = true;
            mSendSMS.setText(getString(Res.string(this, "aipay_get_sms_code")));
            mSendSMS.setClickable(true);
            if (mTimer != null) {
                mTimer.cancel();
            }
        }
    }
    
    private void askDynamicPassword() {
        StatisticsUtil.onEvent(getApplicationContext(), StatisticsUtil.EVENT_CLICK_SMSCODE);
    
        // The link is disabled before any check to block double taps. Each early validation return
        // and each non-success server reply enables it again. When a countdown is running the
        // method returns with the link still disabled.
        mSendSMS.setClickable(false);
        if (!mCanSend) {
            return;
        }
        String phone = etPhone.getEditableText().toString();
        // Two checks in order: Utils.isValid on the text, then the mobile format check. Each check
        // has its own message.
        if (!Utils.isValid(phone)) {
            Toast.makeText(this,
                    Res.string(this, "sapi_dynamic_phone_empty_error"), Toast.LENGTH_SHORT).show();
            etPhone.requestFocus();
            mSendSMS.setClickable(true);
            return;
        }
        if (!CheckUtils.isMobileAvailable(phone)) {
            etPhone.requestFocus();
            Toast.makeText(this,
                    Res.string(this, "sapi_phone_format_error"), Toast.LENGTH_SHORT).show();
            mSendSMS.setClickable(true);
            return;
        }
        // When a session is already logged in, cancelRequest is called before the new request is
        // made.
        if (BDAccountManager.getInstance().isLogin()) {
            SapiHelper.getInstance().cancelRequest();
        }
        SapiHelper.getInstance().getAskDynamicPass(new SapiCallBack() {
            @Override
            public void onEvent(int resultCode, Object data) {
                switch (resultCode) {
                    case 0:// 获取动态密码成功
                        StatisticsUtil.onEvent(getApplicationContext(), StatisticsUtil.EVENT_GETSMSCODE_SUCCESS);
                        Toast.makeText(DynamicLoginActivity.this,
                                Res.string(DynamicLoginActivity.this, "sapi_dynamic_pwd_sms_send_success"), Toast.LENGTH_SHORT).show();
                        // 60000 ms with a 1000 ms interval. The first tick shows about 60, and
                        // onFinish restores the link about a minute later.
                        mTimer = new CountDownTimer(60000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                // per 1s tick
                                mCanSend = false;
                                mSendSMS.setClickable(false);
                                // The seconds left are shown by integer division. For example,
                                // 45200 ms left displays 45.
                                mSendSMS.setText(getString(Res.string(
                                        DynamicLoginActivity.this, "aipay_resend"),
                                        (millisUntilFinished / 1000)));
                            }
        
                            public void onFinish() {
                                // finish
                                mCanSend = true;
                                mSendSMS
                                        .setText(getString(Res
                                                .string(DynamicLoginActivity.this,
                                                        "aipay_get_sms_code")));
                                mSendSMS.setClickable(true);
                            }
                        }.start();
                        
                        break;
                    case 1:// 非法手机号
                        StatisticsUtil.onEvent(getApplicationContext(), StatisticsUtil.EVENT_GETSMSCODE_FAIL,"1");
                        etPhone.requestFocus();
                        Toast.makeText(
                                DynamicLoginActivity.this,
                                Res.string(DynamicLoginActivity.this,
                                        "sapi_phone_format_error"), Toast.LENGTH_SHORT).show();
                        mSendSMS.setClickable(true);
                        break;
                    // The server refused because codes were requested too often; the link is
                    // simply enabled again with no countdown.
                    case 16:// 频繁发送短信
                        StatisticsUtil.onEvent(getApplicationContext(), StatisticsUtil.EVENT_GETSMSCODE_FAIL,"16");
                        Toast.makeText(
                                DynamicLoginActivity.this,
                                Res.string(DynamicLoginActivity.this,
                                        "sapi_dynamic_pwd_sms_ask_frequently"), Toast.LENGTH_SHORT).show();
                        mSendSMS.setClickable(true);
                        break;
                    // This code shows the phone-empty message but moves focus to the code field.
                    case 257:
                        StatisticsUtil.onEvent(getApplicationContext(), StatisticsUtil.EVENT_GETSMSCODE_FAIL,"257");
                        etSMSCode.requestFocus();
                        Toast.makeText(
                                DynamicLoginActivity.this,
                                Res.string(DynamicLoginActivity.this,
                                        "sapi_dynamic_pwd_phone_empty_error"),
                                Toast.LENGTH_SHORT).show();
                        mSendSMS.setClickable(true);
                        break;
                    case 3:// 验证码过期
                        StatisticsUtil.onEvent(getApplicationContext(), StatisticsUtil.EVENT_GETSMSCODE_FAIL,"3");
                        etSMSCode.requestFocus();
                        Toast.makeText(
                                DynamicLoginActivity.this,
                                Res.string(DynamicLoginActivity.this,
                                        "sapi_dynamic_pwd_expired_error"),
                                Toast.LENGTH_SHORT).show();
                        mSendSMS.setClickable(true);
                        break;
                    // Any other code shows a no-network message when the device is offline and an
                    // unknown-error message otherwise.
                    default:
                        // 弹出网络异常错误信息
                        if (!NetworkUtil.isNetworkAvailable(DynamicLoginActivity.this)) {
                            Toast.makeText(DynamicLoginActivity.this,
                                    Res.string(DynamicLoginActivity.this, "aipay_no_network"), Toast.LENGTH_SHORT).show();
                        } else {// 弹出未知错误信息
                            Toast.makeText(DynamicLoginActivity.this,
                                    Res.string(DynamicLoginActivity.this, "sapi_unknown_error"), Toast.LENGTH_SHORT).show();
                        }
                        mSendSMS.setClickable(true);
                        break;
                }
            }
        }, phone);
    }

    /**
     * Checks that both fields are filled, then checks their format. If all checks pass, it shows
     * dialog 221 and submits the login with the number and the code.
     */
    private void phoneLogin(){
        StatisticsUtil.onEvent(getApplicationContext(), StatisticsUtil.EVENT_CLICK_SMSREG);
        String phone = etPhone.getEditableText().toString();
        String password = etSMSCode.getEditableText().toString();
        if (TextUtils.isEmpty(phone)) {
            etPhone.requestFocus();
            Toast.makeText(
                    this,
                    Res.string(this,
                            "sapi_dynamic_phone_empty_error"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            etSMSCode.requestFocus();
            Toast.makeText(this, Res.string(this, "sapi_verify_null"), Toast.LENGTH_SHORT)
            .show();
            return;
        }
        // Rejects only input that contains "@" and also fails the phone check. For example, "a@b"
        // is rejected here, while a plain digit string passes this check.
        if (Utils.isValid(phone)&&phone.contains("@")&& !Utils.isValidPhone(phone)) {
            etPhone.requestFocus();
            Toast.makeText(
                    this,
                    Res.string(this,
                            "sapi_phone_format_error"), Toast.LENGTH_SHORT).show();
            return;
        }
        // The SMS code must be all digits. For example, "12a4" is rejected with the same message
        // as an empty code.
        if (Utils.isValid(password)&& !TextUtils.isDigitsOnly(password)) {
            etSMSCode.requestFocus();
            Toast.makeText(this, Res.string(this, "sapi_verify_null"), Toast.LENGTH_SHORT)
            .show();
            return;
        }
        // The dialog is shown before the request. If login reports that nothing was sent, the
        // dialog is dismissed right away.
        GlobalUtil.safeShowDialog(this, 221);
        if (BDAccountManager.getInstance().isLogin()) {
            SapiHelper.getInstance().cancelRequest();
        }
        boolean sent = SapiHelper.getInstance().login(new LoginCallBack(this) {
            @Override
            public void onEvent(int resultCode, Object data) {
                // Every login result code is handled by handleLoginCallBack.
                handleLoginCallBack(resultCode, data);
            }
        }, 2, phone, password, null, null, true);
        if (!sent) {
            GlobalUtil.safeDismissDialog(this, 221);
        }
    }
    
    public void loginSucced(String bduss )
    {
    
        // The agent is given this screen's handler, so it reports its outcome as
        // MSG_ACCESS_TOKEN_SUCESS or MSG_ACCESS_TOKEN_FAIL.
        mAgent = new SampleLoginAgent(this, getCallingPid(), handler);
        mAgent.loginSucced(bduss);
    }
    
    private void handleLoginCallBack(int code, Object obj) {
        // Every failure code dismisses dialog 221. On success the dialog stays up until the cache
        // outcome arrives or the token comes back empty.
        switch (code) {
            case -200:
            case -105: // 请求异常
                // Both -200 and -105 are logged to statistics as "-200".
                StatisticsUtil.onEvent(getApplicationContext(), StatisticsUtil.EVENT_SMSREG_FAIL,"-200");
                Toast.makeText(DynamicLoginActivity.this,
                        Res.string(DynamicLoginActivity.this, "sapi_network_fail"), Toast.LENGTH_SHORT).show();
                GlobalUtil.safeDismissDialog(this, 221);
                break;
            case 0:// 登陆成功

                StatisticsUtil.onEvent(getApplicationContext(), StatisticsUtil.EVENT_SMSREG_SUCCESS );
                Toast.makeText(DynamicLoginActivity.this,
                        Res.string(DynamicLoginActivity.this, "sapi_regist_success"), Toast.LENGTH_SHORT).show();
                // The token arrives asynchronously. An empty token only dismisses the dialog and
                // shows no message.
                BDAccountManager.getInstance().getAuthTokenAsync(new ITokenCallback() {
                    @Override
                    public void onResult(String authToken) {
                        if (!TextUtils.isEmpty(authToken)) {
                            loginSucced(authToken);
                        } else {
                            GlobalUtil.safeDismissDialog(DynamicLoginActivity.this, 221);
                        }
                    }

                }, DynamicLoginActivity.this);
                break;
            case 1:// 手机号格式错误
                StatisticsUtil.onEvent(getApplicationContext(), StatisticsUtil.EVENT_SMSREG_FAIL,"1" );
                Toast.makeText(DynamicLoginActivity.this,
                        Res.string(DynamicLoginActivity.this, "sapi_phone_format_error"), Toast.LENGTH_SHORT).show();
                etPhone.requestFocus();
                GlobalUtil.safeDismissDialog(this, 221);
                break;
            case 3:
            case 4:// 验证码错误
                // Codes 3 and 4 share one statistics label, "3-4", and move focus to the code
                // field.
                StatisticsUtil.onEvent(getApplicationContext(), StatisticsUtil.EVENT_SMSREG_FAIL,"3-4" );
                Toast.makeText(DynamicLoginActivity.this,
                        Res.string(DynamicLoginActivity.this, "sapi_verifycode_input_error2"), Toast.LENGTH_SHORT).show();
                etSMSCode.requestFocus();
                GlobalUtil.safeDismissDialog(this, 221);
                break;
            case 16:// 禁止登录
                StatisticsUtil.onEvent(getApplicationContext(), StatisticsUtil.EVENT_SMSREG_FAIL,"16" );
                Toast.makeText(DynamicLoginActivity.this, Res.string(DynamicLoginActivity.this, "sapi_cannot_login"),
                        Toast.LENGTH_SHORT).show();
                GlobalUtil.safeDismissDialog(this, 221);
                break;
            default:
                Toast.makeText(DynamicLoginActivity.this, Res.string(DynamicLoginActivity.this, "sapi_unknown_error"),
                        Toast.LENGTH_SHORT).show();
                GlobalUtil.safeDismissDialog(this, 221);
                break;
        }
    }
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ACCESS_TOKEN_SUCESS:
                onCacheSuccess(msg.getData());
                break;
            case MSG_ACCESS_TOKEN_FAIL:
                onCacheFailed(msg.getData());
                break;
            default:
                break;
            }
        };
    };
    
      /**
       * Dismisses the progress dialog, then sets "uname" to the account's username, or to its
       * display name when the username is empty. The token is saved and onComplete is called only
       * when a listener is still registered.
       */
      public void onCacheSuccess(Bundle bundle) {
        LogUtil.logd("onCacheSuccess");
        GlobalUtil.safeDismissDialog(this, 221);
        AccountListener listener = LoginProxy.getInstance().getAccountListener();
        String  username = BDAccountManager.getInstance().getUserData("username");
        String  displayname = BDAccountManager.getInstance().getUserData("displayname");
        if(!TextUtils.isEmpty(username)){
            bundle.putString("uname", username);
        }else{
            bundle.putString("uname", displayname);
        }
        if (listener != null) {
            saveToken(bundle);
            listener.onComplete(bundle);
        }

        // The account session is logged out and the screen finishes whether or not a listener
        // received the result.
        BDAccountManager.getInstance().logout(false);

        finish();
    }

    /**
     * Dismisses the dialog, shows an error toast and logs out, and leaves the screen open. With a
     * null bundle the toast text is empty.
     */
    public void onCacheFailed(Bundle bundle) {

        GlobalUtil.safeDismissDialog(this, 221);
        String errorMsg = "";
        if (bundle != null) {
            int errno = bundle.getInt("error_code");
            String msg = bundle.getString("error_message");
            String defaultMsg = getString(Res.string(this, "sapi_FastReg_sms_reg_error"));
            // "code:message" is used only when a message exists and the code is at least -1. For
            // example, 5 with "timeout" gives "5:timeout", while -2, or an empty message, gives
            // the default SMS-login error text.
            errorMsg = !TextUtils.isEmpty(msg) && errno >= -1 ? errno + ":" + msg : defaultMsg;
        }
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        BDAccountManager.getInstance().logout(false);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 carries the result of the login-protection screen. On success the flow
        // continues into loginSucced, the same as after a normal login.
        if (requestCode == 1000) {
            // Any other result, or a "sapi_resultcode" other than 0 (missing reads as -100),
            // only dismisses the dialog.
            if (resultCode == RESULT_OK) {
                int resultcode = data.getIntExtra("sapi_resultcode", -100);
                if (resultcode == 0) {
                    BDAccountManager.getInstance().getAuthTokenAsync(new ITokenCallback() {
                        @Override
                        public void onResult(String authToken) {
                            loginSucced(authToken);
                        }
                    }, this);
                } else {
                    GlobalUtil.safeDismissDialog(this, 221);
                    Toast.makeText(this, "登录保护失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                GlobalUtil.safeDismissDialog(this, 221);
            }
        }
    }
}
