/*
 * Runs a password login screen that also offers SMS-based one-key registration and a dropdown of
 * previously used account names. phoneLogin validates the input and hands a fresh MyLoginCallBack
 * to SapiHelper. Callback results are posted to the handler, which routes login results to
 * handleLoginCallBack and verify-code images to handleVerifyCodeCallBack. Successful logins are
 * recorded in mHistroyUser and passed to SampleLoginAgent, which is also given the handler. The
 * handler routes the public token success and fail messages to onCacheSuccess or onCacheFailed,
 * which report to the LoginProxy listener. The history list is loaded from FileStore in initData
 * and written back on a background thread in onStop.
 */
package com.baidu.android.account.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.account.AccountListener;
import com.baidu.android.account.LoginProxy;
import com.baidu.android.account.agent.SampleLoginAgent;
import com.baidu.android.account.model.HistroyUser;
import com.baidu.android.account.res.Res;
import com.baidu.android.account.util.DisplayUtil;
import com.baidu.android.account.util.FileStore;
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
import com.baidu.sapi2.model.LoginResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The IME Next action from the account field is handled in onEditorAction.
 */
public class SampleLoginActivity extends BaseActivity implements
		TextView.OnEditorActionListener {

	public static final String KEY_SOCIAL_TYPE = "sapi_social_type";
	public static final String KEY_SOCIAL_OSUID = "sapi_social_osuid";
	public static final String KEY_SOCIAL_ACCESSTOKEN = "sapi_social_accesstoken";
	public static final String KEY_SOCIAL_SSO_INFO = "sapi_social_sso_info";
	View mCancel;

	EditText mAccount;
	EditText mPass;
	Button mPhoneregister;
	Button mLogin;
	TextView mGetPW;
	ImageView mPass_del;
	ImageView mAccout_del;
	/**
	 * Remembered accounts, rendered by initHistroyUserView. Each dropdown row is tagged with its
	 * index into this list, so the rows must be rebuilt whenever entries are removed.
	 */
	List<HistroyUser> mHistroyUser;
	// 存放用户选项
	LinearLayout mListView;
	// 下拉箭头
	ImageView mHistroyArrow;

	ScrollView mScroView;

	RelativeLayout mInnerView;

	/**
	 * True while the history dropdown is open. Every path that closes the list also resets the
	 * arrow to the down image and sets this back to false.
	 */
	boolean isUp;

	RelativeLayout mLoginBt_area;

	TextView mSelectLogin;
	private EditText mPhoneVerifyCodeTxt = null;
	private ImageView mPhoneVerifyCodeImg = null;

	// 是否超时
	private boolean timeup = true;

	/**
	 * Cleared when the launching intent has type "sapi_phone_re1". Together with readSIMCard it
	 * decides whether the register button sends the one-key SMS or opens DynamicLoginActivity.
	 */
	private boolean oneKeyRegAllowed = true;

	/**
	 * Fires TIME_OUT 30 seconds after a one-key SMS is sent. reset and the expiry path in fastReg
	 * cancel it.
	 */
	private Timer timer;
	/**
	 * Regenerated only when the previous window has expired. A retry within the 30 seconds
	 * therefore sends and submits the same text again.
	 */
	private String smsString = "";

	/**
	 * Set when a login request goes out and cleared when its result arrives or on back press.
	 * While set, a new login or back press cancels the pending request first.
	 */
	private boolean mIsLogining = false;
	private boolean mIsGettingVerify = false;
	/**
	 * The callbacks compare themselves to this field. Replacing it, or nulling it on back press,
	 * makes results of an older request get dropped.
	 */
	private MyLoginCallBack mLoginCallBack = null;
	private VerifyCodeCallBack mVerifyCodeCallBack = null;
	/**
	 * Verify-code string returned by the server with codes 257 and 6. While it is not valid,
	 * phoneLogin sends null for both the code string and the typed code.
	 */
	private String mPhoneVcodeStr = null;
	private RelativeLayout mPhone_verifycode_layout;
	private LinearLayout mGet_verify_code;

	/**
	 * Message codes for the handler. Login and verify-code results carry the server code in arg2,
	 * and login results carry the isNormal flag in arg1.
	 */
	private static final int MSG_LOGIN_CALL_BACK = 241;
	private static final int MSG_VERIFYCODE_CALL_BACK = 242;
	private static final int TIME_OUT = 243;

	/**
	 * Public, so code holding the handler can post token results. The Bundle travels in the
	 * message data.
	 */
	public static final int MSG_ACCESS_TOKEN_SUCESS = 244;
	public static final int MSG_ACCESS_TOKEN_FAIL = 245;

	// 当前usename使用状态：3 未选择，2 用户名，1 手机号
	private int userSelectedUsernameOrPhone = 3;

	/**
	 * Created during activity construction, so it runs on the main thread. Callback results are
	 * therefore applied to views here rather than on the thread that delivered them.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_CALL_BACK:
				handleLoginCallBack(msg.arg1 == 1, msg.arg2, msg.obj);
				break;
			case MSG_VERIFYCODE_CALL_BACK:
				handleVerifyCodeCallBack(msg.arg2, msg.obj);
				break;
			case TIME_OUT:
				timeup = true;
				break;
			case MSG_ACCESS_TOKEN_SUCESS:
				onCacheSuccess(msg.getData());
				break;
			case MSG_ACCESS_TOKEN_FAIL:
				onCacheFailed(msg.getData());
				break;
			// Message 3 only dismisses progress dialog 221.
			case 3:
				GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
				break;
			default:
				break;
			}
		}
	};

	private LinearLayout mTitleBack;
	private boolean isLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.layout(this, "aipay_laout_sample_login"));
		StatisticsUtil.onEvent(this.getApplicationContext(),
				StatisticsUtil.EVENT_ENTER_FIRSTLOGIN);
		// initData must run first because initView reads mHistroyUser. initEvent needs the views
		// that initView looks up.
		initData();
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without an AccountListener no login result could be delivered, so the screen closes as
		// soon as it becomes visible.
		AccountListener listener = LoginProxy.getInstance()
				.getAccountListener();
		LogUtil.errord("listener=" + (listener == null));
		if (listener == null) {
			finish();
			return;
		}

	}

	private SampleLoginAgent mAgent;

	private void initData() {
		// The agent gets the calling pid and this activity's handler, and loginSucced later hands
		// it the credential.
		mAgent = new SampleLoginAgent(this, getCallingPid(), handler);
		mFileStore = FileStore.getInstance();
		mHistroyUser = mFileStore.loadUser(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mLoginBt_area = (RelativeLayout) findViewById(Res
				.id(this, "login_bt_area"));

		mTitleBack = (LinearLayout) findViewById(Res.id(this, "title_back"));

		// A "from" of "fast_login" shows the back row. A "type" of "sapi_phone_re1" turns off
		// one-key registration for this screen.
		if (getIntent() != null && getIntent().getExtras() != null) {
			String from = getIntent().getStringExtra("from");
			if ("fast_login".equals(from)) {
				// 如果是一键登录带入的设置返回按钮可见
				mTitleBack.setVisibility(View.VISIBLE);
			} else {
				mTitleBack.setVisibility(View.GONE);
			}
			String type = getIntent().getStringExtra("type");
			if ("sapi_phone_re1".equals(type)) {
				oneKeyRegAllowed = false;
			}
		}
		mCancel = findViewById(Res.id(this, "cancel"));

		mAccount = (EditText) findViewById(Res.id(this, "account"));
		mPass = (EditText) findViewById(Res.id(this, "pass"));

		mPhoneregister = (Button) findViewById(Res.id(this, "phoneRegister"));
		// The single | always evaluates readSIMCard. Either a disallowed one-key registration or
		// an unusable SIM switches the button to the SMS-login label and hides its tip.
		if (!oneKeyRegAllowed | !readSIMCard()) {
			mPhoneregister.setText(Res.string(SampleLoginActivity.this,
					"sapi_phone_re1"));
			findViewById(Res.id(this, "phoneRegister_tips"))
					.setVisibility(View.INVISIBLE);
		} else {
			mPhoneregister.setText(Res.string(SampleLoginActivity.this,
					"sapi_phone_re"));

			findViewById(Res.id(this, "phoneRegister_tips")).setVisibility(
					View.VISIBLE);
		}
		mLogin = (Button) findViewById(Res.id(this, "login"));
		mGetPW = (TextView) findViewById(Res.id(this, "getPW"));

		// 获取验证码
		mPhoneVerifyCodeTxt = (EditText) findViewById(Res.id(this,
				"ph_verifycode"));
		mPhoneVerifyCodeImg = (ImageView) findViewById(Res.id(this,
				"phone_verifycodeImg"));
		mGet_verify_code = (LinearLayout) findViewById(Res.id(this,
				"get_verify_code"));
		mPhone_verifycode_layout = (RelativeLayout) findViewById(Res.id(this,
				"phone_verifycode_layout"));
		mPhone_verifycode_layout.setVisibility(View.GONE);

		mPass_del = (ImageView) findViewById(Res.id(this, "pass_del"));
		mAccout_del = (ImageView) findViewById(Res.id(this, "accout_del"));

		mPass_del.setVisibility(View.GONE);
		mAccout_del.setVisibility(View.GONE);

		mSelectLogin = (TextView) findViewById(Res.id(this, "select_login"));
		mHistroyArrow = (ImageView) findViewById(Res.id(this, "arrow"));

		// Prefills the account field with the first stored entry and places the cursor at its end.
		// The arrow appears only when there is history to show.
		if (mHistroyUser != null && mHistroyUser.size() > 0) {
			mAccount.setText(mHistroyUser.get(0).user);
			mAccount.setSelection(mHistroyUser.get(0).user.length());
			mHistroyArrow.setVisibility(View.VISIBLE);
		} else {
			mHistroyArrow.setVisibility(View.GONE);
		}

		// 取布局容器
		mListView = (LinearLayout) findViewById(Res.id(this, "histroy_user"));
		initHistroyUserView();

		// Runs after the history prefill, so a non-empty "account" extra replaces the remembered
		// name.
		if (getIntent() != null && getIntent().getExtras() != null) {
			if (!TextUtils.isEmpty(getIntent().getStringExtra("account"))) {
				mAccount.setText(getIntent().getStringExtra("account"));
			}
			if (!TextUtils.isEmpty(getIntent().getStringExtra("password"))) {
				mPass.setText(getIntent().getStringExtra("password"));
			}
		}
	}

	private void initEvent() {

		// Tapping the account field closes the dropdown.
		mAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mHistroyArrow
						.setImageResource(Res.drawable(SampleLoginActivity.this,
								"aipay_user_arror_down"));
				isUp = false;
				mListView.setVisibility(View.GONE);
			}
		});

		mHistroyArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mHistroyArrow != null) {
					if (isUp) {
						mHistroyArrow.setImageResource(Res.drawable(
								SampleLoginActivity.this,
								"aipay_user_arror_down"));
						isUp = false;
						mListView.setVisibility(View.GONE);
					} else {
						mHistroyArrow.setImageResource(Res.drawable(
								SampleLoginActivity.this,
								"aipay_user_arror_up"));
						isUp = true;
						mListView.setVisibility(View.VISIBLE);

					}
				}

			}
		});

		// Reports failure to the listener before closing, so the caller is not left waiting.
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginProxy.getInstance() != null
						&& LoginProxy.getInstance().getAccountListener() != null) {
					LoginProxy.getInstance().getAccountListener().onFail();
				}
				finish();
			}
		});

		mPhoneregister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-checks the SIM at click time, so changes since onCreate are taken into
				// account.
				if (!oneKeyRegAllowed | !readSIMCard()) {
					Intent intent = new Intent(SampleLoginActivity.this,
							DynamicLoginActivity.class);
					intent.putExtra("type", "sapi_phone_re1");
					intent.putExtra("account", mAccount.getText().toString()
							.trim());
					intent.putExtra("password", mPass.getText().toString()
							.trim());
					if (getIntent() != null
							&& getIntent().getExtras() != null) {
						if (getIntent().getExtras() != null) {
							// putExtras runs after the explicit putExtra calls, so launch extras
							// named "type", "account" or "password" overwrite the typed values.
							intent.putExtras(getIntent().getExtras());
						}
					}
					StatisticsUtil.onEvent(getApplicationContext(),
							StatisticsUtil.EVENT_CLICK_SMSLOGIN);
					startActivity(intent);
					finish();
				} else {
					clickFastReg();
				}
			}
		});

		mLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current choice: 3 until the user answers the 400401 dialog, then 1 or
				// 2.
				phoneLogin(userSelectedUsernameOrPhone);
			}
		});

		mGetPW.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SampleLoginActivity.this,
						WebViewActivity.class);
				intent.putExtra("url",
						"http://wappass.baidu.com/passport/getpass?adapter=apps");
				startActivity(intent);
			}
		});

		mGet_verify_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fetches a fresh verify-code image for the string the server last supplied.
				getVerifyCode(mPhoneVcodeStr);
			}
		});

		mAccout_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAccount.setText("");
				mAccount.requestFocus();
				if (mListView.getVisibility() == View.VISIBLE) {
					mHistroyArrow.setImageResource(Res.drawable(
							SampleLoginActivity.this, "aipay_user_arror_down"));
					isUp = false;
					mListView.setVisibility(View.GONE);
				}
			}
		});

		mPass_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPass.setText("");
				mPass.requestFocus();
			}
		});

		mAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear icon shows only when the field has focus and non-blank text. Focusing
				// a filled field also hides the history list.
				if (hasFocus) {
					if (mAccount.getText().toString().trim().length() > 0) {
						mAccout_del.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						mAccout_del.setVisibility(View.GONE);
					}
				} else {
					mAccout_del.setVisibility(View.GONE);
				}
			}
		});

		mPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (mPass.getText().toString().trim().length() > 0) {
						mPass_del.setVisibility(View.VISIBLE);
					} else {
						mPass_del.setVisibility(View.GONE);
					}
				} else {
					mPass_del.setVisibility(View.GONE);
				}
			}
		});

		// Keeps the account clear icon in step with the text while typing, without requiring a
		// focus change.
		mAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mAccount.getText().toString().trim().length() > 0) {
					mAccout_del.setVisibility(View.VISIBLE);
				} else {
					mAccout_del.setVisibility(View.GONE);
				}
			}
		});

		// Same as the account watcher, for the password clear icon.
		mPass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mPass.getText().toString().trim().length() > 0) {
					mPass_del.setVisibility(View.VISIBLE);
				} else {
					mPass_del.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * 
	 * 点击一键注册
	 */
	private void clickFastReg() {
		StatisticsUtil.onEvent(this.getApplicationContext(),
				StatisticsUtil.EVENT_CLICK_ONEKEY);
		// Bails out before building or sending anything when there is no network, so no SMS is
		// spent.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this,
					Res.string(this, "aipay_no_network"), Toast.LENGTH_SHORT).show();
			return;
		}

		// A new UUID-based text is built only after the previous 30-second window ended. Within
		// the window, the same text is sent again.
		if (timeup) {
			smsString = createSMSString();
		}

		// Returns silently when the SMS permission is missing or the SIM is not usable.
		if (!readSIMCard()) {
			return;
		}

		sendSMS();

		// 30秒超时
		timer = new Timer();
		// The timer thread posts TIME_OUT, so timeup flips back to true on the main thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendMessage(handler.obtainMessage(TIME_OUT));
			}
		}, 30 * 1000L);
		// Must be cleared before fastReg runs, or fastReg would treat the window as already
		// expired.
		timeup = false;

		GlobalUtil.safeShowDialog(SampleLoginActivity.this, 221);
		fastReg();
	}

	private void fastReg() {
		// Expiry path: code 2 keeps re-calling fastReg until the TIME_OUT message sets timeup. The
		// request then gives up, reports the SMS registration error and falls back to SMS login.
		if (timeup) {

			timer.cancel();
			timeup = true;
			Toast.makeText(this,
					Res.string(this, "sapi_FastReg_sms_reg_error"), Toast.LENGTH_SHORT).show();
			GlobalUtil.safeDismissDialog(this, 221);
			setSmsLogin();
			return;
		}

		// Submits the same smsString that sendSMS sent. Code 0 logs in with the returned
		// credential and code 2 asks again. Every other code resets the timer, dismisses dialog
		// 221, shows a message and switches the button to SMS login.
		SapiHelper.getInstance().getFastReg(new SapiCallBack() {

			@Override
			public void onEvent(int code, Object obj) {
				switch (code) {
				case 0:
					// 注册成功
					LoginResponse response = (LoginResponse) obj;
					reset();
					StatisticsUtil.onEvent(SampleLoginActivity.this
							.getApplicationContext(),
							StatisticsUtil.EVENT_ONEKEY_SUCCESS);
					loginSucced(response.mBduss);
					break;
				case 2:
					fastReg();
					break;
				case 1:
					StatisticsUtil.onEvent(SampleLoginActivity.this
							.getApplicationContext(),
							StatisticsUtil.EVENT_ONEKEY_FAIL, "1");
					reset();
					Toast.makeText(
							SampleLoginActivity.this,
							Res.string(SampleLoginActivity.this, "sapi_FastReg_sms_format_error"),
							Toast.LENGTH_SHORT).show();
					GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
					setSmsLogin();
					break;
				case 16:
					StatisticsUtil.onEvent(SampleLoginActivity.this
							.getApplicationContext(),
							StatisticsUtil.EVENT_ONEKEY_FAIL, "16");
					reset();
					Toast.makeText(
							SampleLoginActivity.this,
							Res.string(SampleLoginActivity.this,
									"sapi_FastReg_sms_mobile_exist_error"),
							Toast.LENGTH_SHORT).show();
					GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
					setSmsLogin();
					break;
				case 5:
					StatisticsUtil.onEvent(SampleLoginActivity.this
							.getApplicationContext(),
							StatisticsUtil.EVENT_ONEKEY_FAIL, "5");
					reset();
					Toast.makeText(SampleLoginActivity.this, Res
							.string(SampleLoginActivity.this,
									"sapi_FastReg_sms_mobile_exist_error"),
							Toast.LENGTH_SHORT).show();
					GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
					setSmsLogin();
					break;
				case 190016:
					StatisticsUtil.onEvent(SampleLoginActivity.this
							.getApplicationContext(),
							StatisticsUtil.EVENT_ONEKEY_FAIL, "190016");
					reset();
					Toast.makeText(
							SampleLoginActivity.this,
							Res.string(SampleLoginActivity.this,
									"sapi_FastReg_sms_ask_frequently"),
							Toast.LENGTH_SHORT).show();
					GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
					setSmsLogin();
					break;
				// Unlisted codes show the no-network message when offline and the unknown-error
				// message otherwise.
				default:
					reset();
					GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
					if (!NetworkUtil.isNetworkAvailable(SampleLoginActivity.this)) {
						Toast.makeText(SampleLoginActivity.this,
								Res.string(SampleLoginActivity.this,
										"aipay_no_network"), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SampleLoginActivity.this,
								Res.string(SampleLoginActivity.this,
										"sapi_unknown_error"), Toast.LENGTH_SHORT).show();
					}
					setSmsLogin();
					break;
				}
			}
		}, smsString);

	}

	/**
	 * Also marks the window as expired, so the next one-key click builds a fresh SMS text. The
	 * null check covers calls made before any timer was created.
	 */
	private void reset() {
		if (timer != null) {
			timer.cancel();
		}
		timeup = true;
	}

	private void setSmsLogin() {
		// Posted with runOnUiThread so the view changes happen on the main thread, whichever
		// thread delivers the fastReg callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPhoneregister.setText(Res.string(SampleLoginActivity.this,
						"sapi_phone_re1"));

				findViewById(Res.id(SampleLoginActivity.this, "phoneRegister_tips"))
						.setVisibility(View.INVISIBLE);

				// Replaces the original listener for the rest of this screen's life. Unlike it,
				// this one forwards only the type and the launch extras, not the typed account and
				// password.
				mPhoneregister.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SampleLoginActivity.this,
								DynamicLoginActivity.class);
						intent.putExtra("type", "sapi_phone_re1");
						if (getIntent() != null
								&& getIntent().getExtras() != null) {
							if (getIntent().getExtras() != null) {
								intent.putExtras(getIntent().getExtras());
							}
						}
						startActivity(intent);
						finish();
					}
				});
			}
		});
	}

	/**
	 * 发送一键注册短信
	 */
	@SuppressLint("UnlocalizedSms")
	private void sendSMS() {
		// The destination number comes from the SAPI context. An empty text sends nothing. No
		// delivery-report intent is passed.
		SmsManager smsManager = SmsManager.getDefault();
		PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0,
				new Intent(), PendingIntent.FLAG_IMMUTABLE);
		if (!TextUtils.isEmpty(smsString)) {
			smsManager.sendTextMessage(BDAccountManager.getInstance()
					.getSapiContext().getFastRegSMSNumber(), null, smsString,
					sentIntent, null);
		}
	}

	/**
	 * 生成一键注册短信内容
	 */
	private String createSMSString() {
		// Format is the random UUID, a hyphen, the current epoch milliseconds, a comma, then a
		// fixed Chinese phrase.
		UUID uuid = UUID.randomUUID();
		StringBuffer smsString = new StringBuffer();
		smsString.append(uuid).append("-").append(System.currentTimeMillis())
				.append(",").append("点击发送直接注册");
		return smsString.toString();
	}

	/**
	 * 检查相关权限
	 */
	private boolean checkPermission(String permission) {
		// checkCallingOrSelfPermission counts the permission as held if either the calling process
		// or this app has it.
		if (checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	private void phoneLogin(int loninType) {
		StatisticsUtil.onEvent(this.getApplicationContext(),
				StatisticsUtil.EVENT_CLICK_LOGIN);
		String account = mAccount.getEditableText().toString();
		String password = mPass.getEditableText().toString();
		String verifyCode = mPhoneVerifyCodeTxt.getEditableText().toString();
		String vcodeStr = mPhoneVcodeStr; // 传入SapiHelper接口的验证码字符串，需根据获取验证码字符串的创建环境变更

		// An account that is valid and contains "@" but is not a phone number is rejected locally.
		// Code 1 is posted through the handler as if the server had answered, so "a@b" shows the
		// username format error.
		if (Utils.isValid(account)
				&& account.contains("@")
				&& !Utils.isValidPhone(account)) { // 含@且不是手机号，按用户名格式错误处理
			handler.sendMessage(handler.obtainMessage(MSG_LOGIN_CALL_BACK, 0, 1,
					null));
			return;
		}

		// Checks run in order: account, then password, then the verify code only while its field
		// is visible. The first empty one shows its message and stops.
		if (TextUtils.isEmpty(account)) {
			setupErrorText(Res.string(this, "sapi_phone_null"));
			return;
		} else if (TextUtils.isEmpty(password)) {
			setupErrorText(Res.string(this, "sapi_pass_null"));
			return;
		} else if (mPhone_verifycode_layout != null
				&& mPhone_verifycode_layout.getVisibility() == View.VISIBLE
				&& TextUtils.isEmpty(verifyCode)) {
			setupErrorText(Res.string(this, "sapi_verify_null"));
			return;
		}

		// Cancels any pending request. Creating the new callback right after also makes late
		// results of the old one fail the identity check.
		if (mIsLogining) {
			SapiHelper.getInstance().cancelRequest();
		}
		mLoginCallBack = new MyLoginCallBack(this, false);
		// isLogin stays true from here on. onCacheFailed uses it to choose the login error message
		// over the registration one.
		isLogin = true;
		mIsLogining = true;
		GlobalUtil.safeShowDialog(SampleLoginActivity.this, 221);
		// When no valid vcodeStr has been received, both captcha arguments are null, so a typed
		// verify code is ignored.
		SapiHelper.getInstance().login(mLoginCallBack, loninType, account,
				password,
				!Utils.isValid(vcodeStr) ? null : vcodeStr,
				!Utils.isValid(vcodeStr) ? null : verifyCode, false, null);

	}

	private class VerifyCodeCallBack implements SapiCallBack {
		private int mIsNormal = 0;

		public VerifyCodeCallBack(boolean isNormal) {
			mIsNormal = isNormal ? 1 : 0;
		}

		public void onEvent(int code, Object obj) {
			// Only the most recently created callback forwards its result. Results of superseded
			// fetches are dropped.
			if (this == mVerifyCodeCallBack) {
				handler.sendMessage(handler.obtainMessage(
						MSG_VERIFYCODE_CALL_BACK, mIsNormal, code, obj));
			}
		}
	}

	/**
	 * Forwards login results to the handler with isNormal in arg1 and the code in arg2. Only the
	 * callback currently held in mLoginCallBack forwards anything.
	 */
	private class MyLoginCallBack extends LoginCallBack {
		private int mIsNormal = 0;

		public MyLoginCallBack(Activity act, boolean isNormal) {
			super(act);
			mIsNormal = isNormal ? 1 : 0;
		}

		public void onEvent(int code, Object obj) {
			if (this == mLoginCallBack) {
				handler.sendMessage(handler.obtainMessage(MSG_LOGIN_CALL_BACK,
						mIsNormal, code, obj));
			}
		}

	}

	private void handleLoginCallBack(boolean isNormal, int code, Object obj) {
		// Cleared first so that a retry started from any case below, such as 400401, does not
		// cancel a finished request.
		mIsLogining = false;
		switch (code) {
		case 0:
			// 登录成功
			LoginResponse response = (LoginResponse) obj;
			// A success without a response object only dismisses the progress dialog, leaving the
			// user on the screen.
			if (response != null) {
				StatisticsUtil.onEvent(this.getApplicationContext(),
						StatisticsUtil.EVENT_LOGIN_SUCCESS);
				loginSucced(response.mBduss);
			} else {
				GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
			}

			break;
		case 257:
			// 需要验证码
			StatisticsUtil.onEvent(this.getApplicationContext(),
					StatisticsUtil.EVENT_LOGIN_FAIL, "257");
			// Code 257 reveals the verify-code field and loads the image for the returned string.
			// It stores that string so the next phoneLogin sends it together with the typed code.
			GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
			LoginResponse response2 = (LoginResponse) obj;

			setupErrorText(Res.string(this, "sapi_verifycode_hint"));
			setupVerifyCode(true);
			if (response2 != null) {
				String vcodeStr = response2.mVcodeStr;
				getVerifyCode(vcodeStr);
				mPhoneVcodeStr = vcodeStr;
			}
			mPhoneVerifyCodeTxt.setText("");
			mPhoneVerifyCodeTxt.requestFocus();
			break;
		case 1:
			StatisticsUtil.onEvent(this.getApplicationContext(),
					StatisticsUtil.EVENT_LOGIN_FAIL, "1");
			GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
			setupErrorText(Res.string(this, "sapi_username_format_error")); // 对不起，用户名格式错误
			mAccount.requestFocus();
			break;
		case 2:
			StatisticsUtil.onEvent(this.getApplicationContext(),
					StatisticsUtil.EVENT_LOGIN_FAIL, "2");
			GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
			setupErrorText(Res.string(this, "sapi_username_not_exists")); // 对不起，该用户名不存在
			mAccount.requestFocus();
			break;
		case 4:
			StatisticsUtil.onEvent(this.getApplicationContext(),
					StatisticsUtil.EVENT_LOGIN_FAIL, "4");
			GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
			setupErrorText(Res.string(this, "sapi_password_wrong")); // 对不起，用户名密码错误
			mPass.requestFocus();
			break;
		case 110024:
			StatisticsUtil.onEvent(this.getApplicationContext(),
					StatisticsUtil.EVENT_LOGIN_FAIL, "110024");
			GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
			setupErrorText(Res.string(this, "sapi_account_not_activate")); // 账号未激活
			break;
		case 110031:
			StatisticsUtil.onEvent(this.getApplicationContext(),
					StatisticsUtil.EVENT_LOGIN_FAIL, "110031");
			GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
			setupErrorText(Res.string(this, "sapi_verifycode_input_error")); // 验证码错误
			mPhoneVerifyCodeTxt.requestFocus();
			break;
		case 6:
			StatisticsUtil.onEvent(this.getApplicationContext(),
					StatisticsUtil.EVENT_LOGIN_FAIL, "6");
			GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
			setupErrorText(Res.string(this, "sapi_verifycode_input_error")); // 验证码错误
			// Code 6 also returns a new verify-code string. The image and the stored string are
			// refreshed and the old input is cleared.
			LoginResponse response1 = (LoginResponse) obj;

			if (response1 != null) {
				String vcodeStr = response1.mVcodeStr;
				getVerifyCode(vcodeStr);
				mPhoneVcodeStr = vcodeStr;
			}
			mPhoneVerifyCodeTxt.setText(""); // 清空验证码
			mPhoneVerifyCodeTxt.requestFocus(); // 获取焦点
			break;
		case 120013:
			StatisticsUtil.onEvent(this.getApplicationContext(),
					StatisticsUtil.EVENT_LOGIN_FAIL, "120013");
			GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
			setupErrorText(Res.string(this, "sapi_password_format_error"));
			mPass.requestFocus();
			break;
		case 16:
			StatisticsUtil.onEvent(this.getApplicationContext(),
					StatisticsUtil.EVENT_LOGIN_FAIL, "16");
			GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
			setupErrorText(Res.string(this, "sapi_cannot_login"));
			break;
		// Both network codes are counted under the same "-200" statistic label.
		case -200:
		case -105:
			StatisticsUtil.onEvent(this.getApplicationContext(),
					StatisticsUtil.EVENT_LOGIN_FAIL, "-200");
			GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
			setupErrorText(Res.string(this, "sapi_network_fail"));

			break;
		case 400401:
			GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
			StatisticsUtil.onEvent(this.getApplicationContext(),
					StatisticsUtil.EVENT_LOGIN_FAIL, "400401");
			// 无法区分用户输入的是帐号还是手机号。用户没选择过时弹框让用户选择后登录
			if (userSelectedUsernameOrPhone == 3) {

				mAccount.requestFocus();
				new AlertDialog.Builder(this)
						.setTitle("安全提示")
						.setMessage(
								Res.string(this,
										"sapi_username_or_phone"))
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int which) {
										phoneLogin(2);
										userSelectedUsernameOrPhone = 2;
									}

								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int which) {

										phoneLogin(1);
										userSelectedUsernameOrPhone = 1;
									}

								}).show();
			} else {
				// 如果用户已经选择过 则直接调用服务
				phoneLogin(userSelectedUsernameOrPhone);
				userSelectedUsernameOrPhone = 3;
			}
			break;
		default:
			// Unlisted codes record no statistic event, unlike the cases above.
			GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
			setupErrorText(Res.string(this, "sapi_unknown_error")); // 未定义错误

			break;
		}
	}

	private void handleVerifyCodeCallBack(int code, Object obj) {
		switch (code) {
		case 0:
			if (obj != null) {
				// On success obj holds the encoded image bytes. An undecodable image keeps the
				// previous bitmap, but the field is still shown and focused.
				byte[] data = (byte[]) obj;
				Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);

				if (b != null) {
					mPhoneVerifyCodeImg.setImageBitmap(b);
				}
				setupVerifyCode(true);
				mPhoneVerifyCodeTxt.requestFocus();
			}
			break;
		case -200:
			setupErrorText(Res.string(this, "sapi_network_fail"));
			break;
		default:
			setupErrorText(Res.string(this, "sapi_cannot_login"));
			break;
		}
	}

	private void setupVerifyCode(boolean show) {
		if (show) {
			mPhone_verifycode_layout.setVisibility(View.VISIBLE);
		} else {
			mPhone_verifycode_layout.setVisibility(View.GONE);
		}
	}

	private void getVerifyCode(String vcodeStr) {
		// mIsGettingVerify is true only while getVerifyImg is executing. The new callback
		// supersedes any earlier fetch.
		if (mIsGettingVerify) {
			SapiHelper.getInstance().cancelRequest();
		}
		mIsGettingVerify = true;
		mVerifyCodeCallBack = new VerifyCodeCallBack(false);
		SapiHelper.getInstance().getVerifyImg(mVerifyCodeCallBack, vcodeStr);
		mIsGettingVerify = false;
	}

	private void setupErrorText(int id) {
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}

	FileStore mFileStore;

	@Override
	protected void onStop() {
		// Saves on a fresh thread each time the screen stops. The thread reads mHistroyUser when
		// it runs, so entries deleted in the dropdown are persisted here too.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mFileStore.saveUser(mHistroyUser, SampleLoginActivity.this);
			}
		}).start();

		super.onStop();
	}

	/**
	 * 缓存login成功
	 */
	public void onCacheSuccess(final Bundle bundle) {
		// bundle must be non-null here, since toString is called on it.
		LogUtil.logd("onCacheSuccess:" + bundle.toString());
		GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);

		// Reports "uname" as the username, falling back to the display name when the username is
		// empty.
		String username = BDAccountManager.getInstance().getUserData(
				"username");
		String displayname = BDAccountManager.getInstance().getUserData(
				"displayname");
		if (!TextUtils.isEmpty(username)) {
			bundle.putString("uname", username);
		} else {
			bundle.putString("uname", displayname);
		}

		AccountListener listener = LoginProxy.getInstance()
				.getAccountListener();

		if (listener != null) {
			// The token is saved and the listener notified only when a listener is registered. The
			// account manager is logged out and the screen closes in either case.
			saveToken(bundle);
			listener.onComplete(bundle);

		}
		BDAccountManager.getInstance().logout(false);
		finish();
	}

	/**
	 * 缓存login失败
	 */
	public void onCacheFailed(final Bundle bundle) {
		// Unlike success, this path leaves the screen open so the user can try again.
		GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
		String text = "";
		if (bundle != null) {
			int errorCode = bundle.getInt("error_code");
			String msg = bundle.getString("error_message");

			String defaultMsg = "";
			if (isLogin) {
				defaultMsg = getString(Res.string(SampleLoginActivity.this,
						"sapi_FastLogin_sms_reg_error"));
			} else {
				defaultMsg = getString(Res.string(SampleLoginActivity.this,
						"sapi_FastReg_sms_reg_error"));
			}
			// 若错误消息不为null且错误码为正常范围，则显示该错误消息+错误码，否则显示默认错误消息
			if (!TextUtils.isEmpty(msg) && errorCode >= -1) {
				// For example, code 5 with message "x" shows "5:x". A code below -1 or an empty
				// message shows the default text. A missing code reads as 0.
				text = errorCode + ":" + msg;
			} else {
				text = defaultMsg;
			}

		}
		// A null bundle produces an empty toast.
		Toast.makeText(SampleLoginActivity.this, text, Toast.LENGTH_SHORT)
				.show();
		BDAccountManager.getInstance().logout(false);
	}

	public void loginSucced(String dpass) {

		// Records the typed account. An existing entry with the same name only gets its timestamp
		// refreshed, and a new name is appended.
		if (!TextUtils.isEmpty(mAccount.getEditableText().toString())) {
			HistroyUser user = new HistroyUser();
			user.user = mAccount.getEditableText().toString();
			user.timesap = System.currentTimeMillis();
			if (mHistroyUser != null) {
				if (!TextUtils.isEmpty(user.user)) {
					boolean isNew = true;
					for (HistroyUser mUser : mHistroyUser) {
						if (user.user.equals(mUser.user)) {
							mUser.timesap = user.timesap;
							isNew = false;
							break;
						}
					}
					if (isNew) {
						mHistroyUser.add(user);
					}
				}

			} else {
				mHistroyUser = new ArrayList<HistroyUser>();
				if (!TextUtils.isEmpty(user.user)) {
					mHistroyUser.add(user);
				}
			}
		}

		// The credential goes to the agent whether or not the history was updated. It is the
		// registration credential from fastReg, the login credential from handleLoginCallBack, or
		// the token from onActivityResult.
		mAgent.loginSucced(dpass);
	}

	@Override
	public void onBackPressed() {
		// While a request is pending, Back only cancels it and drops the login callback, and the
		// screen stays open.
		if (mIsLogining || mIsGettingVerify) {
			SapiHelper.getInstance().cancelRequest();
			mIsLogining = false;
			mLoginCallBack = null;
			GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
			return;
		} else {
			AccountListener listener = LoginProxy.getInstance()
					.getAccountListener();
			if (listener != null) {
				listener.onFail();
			}
			super.onBackPressed();
		}

		// Reached only from the else branch, because the busy branch returns.
		if (this != null) {
			finish();
		}
	}

	@Override
	protected void onPrepareDialog(final int id, Dialog dialog) {
		switch (id) {
		// Sets the progress text each time dialog 221 is prepared. Both branches use the same
		// string.
		case 221:
			ProgressDialog pd = (ProgressDialog) dialog;
			if (isLogin) {
				pd.setMessage(Res.string(this, "sapi_logining"));
			} else {
				pd.setMessage(Res.string(this, "sapi_logining"));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1000:
			// For request 1000, RESULT_OK with sapi_resultcode 0 fetches an auth token
			// asynchronously and logs in with it. Any other result code shows a failure toast, and
			// a non-OK result only dismisses the dialog.
			if (resultCode == RESULT_OK) {
				int resultcode = data.getIntExtra("sapi_resultcode", -100);
				if (resultcode == 0) {
					BDAccountManager.getInstance().getAuthTokenAsync(
							new ITokenCallback() {
								@Override
								public void onResult(String spToken) {
									loginSucced(spToken);
								}
							}, this);
				} else {
					GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
					Toast.makeText(this, "登录保护失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_NONE:
			break;
		case EditorInfo.IME_ACTION_DONE:
			break;
		case EditorInfo.IME_ACTION_NEXT:
			// Next from the account field closes the dropdown and moves focus to the password
			// field.
			if ((mAccount.getId()) == (v.getId())) {
				mHistroyArrow.setImageResource(Res.drawable(
						SampleLoginActivity.this, "aipay_user_arror_down"));
				isUp = false;
				mListView.setVisibility(View.GONE);
				mPass.requestFocus();
			}
			break;
		default:
			break;

		}
		// Returns true for every action, so the default IME handling, including Done, never runs.
		return true;
	}

	/*
	 * 初始化历史用户列表
	 */
	private void initHistroyUserView() {
		// 清空当前布局
		mListView.removeAllViews();

		// A null or empty list hides both the dropdown and its arrow, which also happens after the
		// last entry is deleted.
		if (mHistroyUser != null) {
			if (mHistroyUser.size() == 0) {
				// 如果没有历史用户信息 隐藏下拉箭头
				mListView.setVisibility(View.GONE);
				mHistroyArrow.setVisibility(View.GONE);
				return;
			}
			int index = 0;
			LayoutInflater inflater = LayoutInflater.from(this);
			// Divider views are 1 dp tall and span the full width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					DisplayUtil.dip2px(this, 1.0F));
			for (HistroyUser user : mHistroyUser) {
				// 加载布局
				View item = inflater.inflate(
						Res.layout(this, "aipay_item_account"), null);
				// The row and its delete icon both carry the row index. Handlers read these tags
				// back instead of capturing the loop variable.
				item.setTag(Integer.valueOf(index));
				// 设置数据
				((TextView) item.findViewById(Res.id(this, "user")))
						.setText(user.user);
				((ImageView) item.findViewById(Res.id(this, "del"))).setTag(index);

				((RelativeLayout) item.findViewById(Res.id(this, "del_area")))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The clicked view is the delete area, so the index is read from
								// its "del" child. The bounds check prevents a stale tag from
								// removing the wrong entry or throwing.
								if (mHistroyUser.size() > 0
										&& mHistroyUser.size() > Integer
												.parseInt(v.findViewById(Res.id(SampleLoginActivity.this,"del"))
														.getTag().toString())) {
									mHistroyUser
											.remove(Integer
													.parseInt(v
															.findViewById(Res.id(SampleLoginActivity.this,"del"))
															.getTag()
															.toString()));
									// Rebuilds every row after a removal so the index tags match
									// the shortened list.
									initHistroyUserView();
								}

							}
						});

				// 绑定对应事件
				item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Guards against a stale index. The dropdown closes whether or not a name
						// was filled in.
						if (((Integer) v.getTag()).intValue() < mHistroyUser
								.size()) {
							HistroyUser user = mHistroyUser.get(((Integer) v
									.getTag()).intValue());
							mAccount.setText(user.user);
							mAccount.setSelection(user.user.length());
						}
						mHistroyArrow.setImageResource(Res.drawable(
								SampleLoginActivity.this,
								"aipay_user_arror_down"));
						isUp = false;
						mListView.setVisibility(View.GONE);
					}
				});

				View line = new View(this);
				line.setLayoutParams(params);
				line.setBackgroundResource(Res.drawable(this,
						"aipay_histroy_line"));

				// 添加到布局中
				mListView.addView(item);

				// Dividers go only between rows. For example, three users give rows 0, 1 and 2
				// with dividers after 0 and 1, five children in all.
				if (mHistroyUser.size() > 0 && index < mHistroyUser.size() - 1) {
					mListView.addView(line);
				}

				index++;
			}
		} else {
			mListView.setVisibility(View.GONE);
			mHistroyArrow.setVisibility(View.GONE);
		}
	}

	/**
	 * 验证SIM卡状态
	 */
	private boolean readSIMCard() {
		// true only when the SEND_SMS permission is held, the subscriber id is non-empty and
		// starts with "460", and the SIM reports SIM_STATE_READY. Every other combination returns
		// false.
		if (!checkPermission("android.permission.SEND_SMS"))
			return false;
		TelephonyManager tm = (TelephonyManager) getApplicationContext()
				.getSystemService(TELEPHONY_SERVICE);

		String imsi = tm.getSubscriberId();
		if (!TextUtils.isEmpty(imsi)) {
			if (imsi.startsWith("460")) {
				switch (tm.getSimState()) {
				case TelephonyManager.SIM_STATE_ABSENT:
					return false;
				case TelephonyManager.SIM_STATE_UNKNOWN:
					return false;
				case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
					return false;
				case TelephonyManager.SIM_STATE_PIN_REQUIRED:
					return false;
				case TelephonyManager.SIM_STATE_PUK_REQUIRED:
					return false;
				case TelephonyManager.SIM_STATE_READY:
					return true;
				default:
					return false;
				}
			} else {
				return false;
			}
		}
		return false;
	}
}
