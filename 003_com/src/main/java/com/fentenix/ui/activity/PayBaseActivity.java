/*
 * Base for payment screens that turns SDK result messages into dialogs, registration flows, card
 * payment restarts and reports to the host's pay callback. onCreate and onResume give the
 * PayHandler to SDKMain so results are posted here. handleMessage reads arg1 as the result code,
 * arg2 as the registration-lead flag, obj as error text or user name, and an optional "url" bundle
 * entry. payCompleted and pendingUrl carry state between messages, and the static needInitData
 * lets a later onResume refresh data. Subclasses supply initData, onAccountError and onCardError,
 * which the static helpers call on the activity they are passed.
 */
package com.fentenix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.interfaces.activity.ActivityManager;
import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.LoginEntity;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.callback.CallbackUtil;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.openid.channel.ipay.ui.WebActivity;
import com.fentenix.sdk.main.SDKMain;
import com.fentenix.ui.activity.minipay.BankCardActivity;
import com.fentenix.ui.activity.normalpay.ChargeActivity;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class PayBaseActivity extends BaseActivity {
	/**
	 * Bound to the looper of the thread that constructs the activity, so handleMessage runs on
	 * that thread.
	 */
	protected PayHandler handler = new PayHandler(Looper.myLooper());
	private final String tag = PayBaseActivity.class.getSimpleName();
	PreferencesHelper preferences;
	/**
	 * Set to true only by a 10094 message; several other messages and onActivityResult read it to
	 * decide between reporting success with code 0 and staying open.
	 */
	private boolean payCompleted = false;
	/**
	 * Holds the last non-empty "url" from any message, so a URL delivered earlier can still be
	 * opened by a later 10094 or 10096 message.
	 */
	private String pendingUrl = "";
	/**
	 * Static, so the flag is shared by every subclass instance: a 10081 or 10096 message on one
	 * screen makes the next onResume of any screen call initData once and reset it.
	 */
	private static boolean needInitData = false;
	protected IPayResultCallback payCallback = CallbackUtil.getCallback();

	public final class PayHandler extends Handler {

		public PayHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			// Message fields are reused by convention: arg1 is the server result code, arg2 the
			// lead-registration flag (0 means no registration step), obj the error text or user
			// name.
			int code = msg.arg1;
			int regLeadFlag = msg.arg2;
			String errorDesc = (String) msg.obj;
			Bundle bundle = msg.getData();
			// The URL is stored before any routing, so cases that return early still keep it for
			// later use.
			if (bundle != null && !TextUtils.isEmpty(bundle.getString("url"))) {
				pendingUrl = bundle.getString("url");
			}

			// Invalid token or session errors are reported directly
			if (code == ErrorWrapper.IPAY_ERROR.INVALID_TOKEN_EXCEPTION_2020.getCode()
					|| code == ErrorWrapper.IPAY_ERROR.INVALID_DC_EXCEPTION_2010.getCode()) {
				ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errorDesc);
				return;
			}

			// Invalid-token and session codes were handled above whatever the message type; below,
			// msg.what selects the flow.
			switch (msg.what) {
			case -987126:
				ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errorDesc);
				return;

			case -987125:
				ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errorDesc);
				return;

			case -987124:
				PayBaseActivity.this.finish();
				return;

			// Requests a refresh now and on the next resume; once payment has completed it also
			// closes the pay screens and reports success with code 0, otherwise nothing else
			// happens.
			case 10081:
				needInitData = true;
				initData();
				if (payCompleted) {
					finishFullPyaHub();
					payCallback.onPayResult(0, SDKMain.getInstance().getAppRespSign(), "");
					return;
				}
				break;

			// Unlike 10081, a not-yet-completed payment here falls through to ErrorWrapper with
			// the message's code and text.
			case 10082:
				initData();
				if (payCompleted) {
					payCallback.onPayResult(0, SDKMain.getInstance().getAppRespSign(), "");
					finishFullPyaHub();
					return;
				}
				ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errorDesc);
				return;

			case 10091:
				ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errorDesc);
				return;

			// Both message types hand only the error text to SDKMain.on512Call; the code is not
			// passed.
			case 10093:
			case 10106:
				SDKMain.getInstance().on512Call(PayBaseActivity.this, errorDesc);
				return;

			// Marks payment complete. With flag 0 the pending URL is opened (skipped when empty)
			// and arg1 itself is reported as the result code; any other flag starts the
			// registration path with paySuccess true.
			case 10094:
				payCompleted = true;
				if (regLeadFlag == 0) {
					openWebUrl(pendingUrl);
					finishFullPyaHub();
					payCallback.onPayResult(code, SDKMain.getInstance().getAppRespSign(), "");
					return;
				}
				handleResultCode(PayBaseActivity.this, regLeadFlag, (String) msg.obj,
						ViewInfoCache.getInstance().getSmsCode(), true, false);
				return;

			// Only the listed codes go to handleSpecialCode; any other code, such as 101 or 330,
			// goes to ErrorWrapper from this case.
			case 10095:
				if (code != 123 && code != 6903 && code != 6420 && code != 6421 && code != 6251 && code != 6254
						&& code != 6252 && code != 6255 && code != 6253 && code != 338 && code != 339
						&& code != 6251 && code != 6254 && code != 6252 && code != 6255 && code != 6253
						&& code != 6410 && code != -1010 && code != 6411) {
					ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errorDesc);
					return;
				}
				handleSpecialCode(PayBaseActivity.this, code, regLeadFlag, errorDesc);
				return;

			case 10096:
				needInitData = true;
				initData();
				if (payCompleted) {
					openWebUrl(pendingUrl);
					finishFullPyaHub();
					payCallback.onPayResult(0, SDKMain.getInstance().getAppRespSign(), "");
					return;
				}
				break;

			case 10097:
				ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errorDesc);
				return;

			case 10098:
				if (payCompleted) {
					payCallback.onPayResult(0, SDKMain.getInstance().getAppRespSign(), "");
					finishFullPyaHub();
					return;
				}
				break;

			case 10099:
				ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errorDesc);
				return;

			// A non-zero flag goes straight to the registration path with isPhoneOccupied true;
			// with flag 0 the code list, which adds 9876 and the 6900 code, chooses special
			// handling or ErrorWrapper.
			case 10101:
				if (regLeadFlag != 0) {
					handleResultCode(PayBaseActivity.this, regLeadFlag, (String) msg.obj,
							ViewInfoCache.getInstance().getSmsCode(), false, true);
					return;
				}
				if (code != 123 && code != 9876 && code != 6903 && code != 6420 && code != 6421
						&& code != ErrorWrapper.IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6900.getCode() && code != 6251
						&& code != 6254 && code != 6252 && code != 6255 && code != 6253 && code != 338
						&& code != 339 && code != 6251 && code != 6254 && code != 6252 && code != 6255
						&& code != 6253 && code != 6410 && code != -1010 && code != 6411) {
					ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errorDesc);
					return;
				}
				handleSpecialCode(PayBaseActivity.this, code, regLeadFlag, errorDesc);
				return;

			// Shows a recharge-success toast and unwinds to the pay hub first, then either starts
			// registration when a flag is set or refreshes data.
			case 10103:
				showToastAtCenter("充值成功");
				ActivityManager.getInstance().finishToPayHub();
				if (regLeadFlag != 0) {
					handleResultCode(PayBaseActivity.this, regLeadFlag, (String) msg.obj,
							ViewInfoCache.getInstance().getSmsCode(), true, false);
					return;
				}
				initData();
				return;

			case 10104:
				showToastAtCenter(errorDesc);
				finish();
				return;

			// Reports result code 4 with an empty sign after closing the pay screens.
			case 20094:
				finishFullPyaHub();
				payCallback.onPayResult(4, "", "");
				return;

			default:
				// A zero code in an unknown message type is treated as nothing to report.
				if (code != 0) {
					ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errorDesc);
				}
				break;
			}
		}
	}

	/**
	 * Non-cancellable prompt; confirming opens the bound-card list when SDKMain has any bound
	 * cards, else starts a new-card recharge with amount 0.
	 */
	private void showMessageDialog(String str) {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("提  示");
		builder.setMessage(str);
		builder.setCancelable(false);
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();

				List<?> list = SDKMain.getInstance().getCardBindBeans();
				if (list != null && list.size() > 0) {
					Intent intent = new Intent(PayBaseActivity.this, BankCardActivity.class);
					PayBaseActivity.this.startActivity(intent);

				} else {
					startPayWithCard(true, 0);
				}
			}
		});
		builder.setNeutralButton("取  消", new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Maps a server code to a reaction: fixed text for expired binding or a changed reserved
	 * phone, the server's own text for other card errors, an account or card error callback, a
	 * data refresh, or the recharge screen for 9876. Unlisted codes do nothing.
	 */
	private static void handleSpecialCode(final PayBaseActivity context, int code, final int regLeadFlag, String errorDesc) {

		Logger.log("handleSpecialCode()   code:" + code);
		Logger.log("handleSpecialCode() errMsg:" + errorDesc);
		switch (code) {
		case 101:
		case 320:
		case 321:
		case 1001:
		case 6420:
		case 6421:
			context.showMessageDialog("你的银行卡绑定时间已过期，请重新绑定或选择其他银行卡");
			return;
		case 123:
		case 330:
		case 331:
		case 332:
		case 333:
		case 334:
		case 335:
		case 336:
		case 337:
		case 338:
		case 6200:
		case 6999:
			context.showMessageDialog(errorDesc);
			return;
		case 339:
			context.showMessageDialog("你在银行预留的手机号已更改，请重新绑定或选择其他银行卡");
			return;
		case 340:
		case 341:
		case 342:
		case 343:
		case 344:
		case 6250:
		case 6251:
		case 6252:
		case 6253:
		case 6254:
		case 6255: {
			new CommonDialog.Builder(context).setTitle("提示").setMessage(errorDesc).setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					// When user status is "T" the pay screens close; otherwise registration starts
					// with an empty user name, so a flag of 2 is downgraded to 1 by
					// handleResultCode.
					if (SDKMain.getInstance().getUserStatus().equals("T")) {
						context.finishFullPyaHub();
					} else {
						handleResultCode(context, regLeadFlag, "", ViewInfoCache.getInstance()
								.getSmsCode(), false, true);
					}
					dialog.dismiss();
					dialog.cancel();
				}

			}).show();
		}
			return;
		case 350:
		case 6410:
			context.onAccountError(errorDesc);
			return;
		case 351:
		case 6411:
			context.onCardError(errorDesc);
			return;
		case 6903:
			context.initData();
			return;
		case 9876:
			Intent i = new Intent();
			i.setClass(context, ChargeActivity.class);
			context.startActivity(i);
			break;
		default:
			break;
		}

	}

	/**
	 * Finds the first pay type 6 in the recharge or filtered pay list, copies its discount, split
	 * and minimum fields with an empty description, and starts either a charge for amount or a
	 * new-card pay. If no type 6 is present nothing starts.
	 */
	protected final void startPayWithCard(boolean isCharge, int amount) {
		ArrayList<Paytype_Schema> schemaList;
		if (isCharge) {
			schemaList = (ArrayList<Paytype_Schema>) SDKMain.getInstance().getChargeType();
		} else {
			schemaList = (ArrayList<Paytype_Schema>) SDKMain.getInstance().getmFilterPayType();
		}
		for (Paytype_Schema payType : schemaList) {
			Paytype_Schema paytype = payType;
			if (paytype.PayType == 6) {
				Paytype_Schema schema = new Paytype_Schema();
				schema.Discount = paytype.Discount;
				schema.IfSplit = paytype.IfSplit;
				schema.Minpayfee = paytype.Minpayfee;
				schema.PayType = paytype.PayType;
				schema.PayTypeDesc = "";
				OrderBean orderBean;
				if (isCharge) {
					orderBean = SDKMain.getInstance().buildChargeInfo(schema, amount);
					// 0 marks the order as not paying through an already bound card.
					orderBean.setPayByBind(0);
					SDKMain.getInstance().startCharge(orderBean, this);
				} else {
					orderBean = SDKMain.getInstance().bulidBindCardInfo(schema);
					orderBean.setPayByBind(0);
					SDKMain.getInstance().startPay(orderBean, this);
				}
				break;
			}
		}
	}

	protected abstract void initData();

	protected abstract void onAccountError(String message);

	protected abstract void onCardError(String message);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payCallback = CallbackUtil.getCallback();
		preferences = new PreferencesHelper(this);
		// setHandler is called here and on every resume, so the most recently resumed screen is
		// the last one registered.
		SDKMain.getInstance().setHandler(handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKMain.getInstance().setHandler(handler);
		if (needInitData) {
			initData();
			needInitData = false;
		}

	}

	/**
	 * Flag 0 only reports success when payment has completed; 1 and 2 start registration; 3 opens
	 * the small-amount password screen with request code 100, handled in onActivityResult; other
	 * flags do nothing. Example: flag 2 with an empty name becomes 1 and registers with "".
	 */
	private static void handleResultCode(PayBaseActivity context, int regLeadFlag, String userName,
			String sms, boolean paySuccess, boolean isPhoneOccupied) {
		if (regLeadFlag == 2 && TextUtils.isEmpty(userName)) {
			regLeadFlag = 1;
		}
		switch (regLeadFlag) {
		case 0:
			if (context.payCompleted) {
				context.finishFullPyaHub();
				context.payCallback.onPayResult(0, SDKMain.getInstance().getAppRespSign(), "");
			}
			return;
		case 1:

			context.registerUser("", sms, isPhoneOccupied, paySuccess);

			return;
		case 2:
			context.registerUser(userName, sms, isPhoneOccupied, paySuccess);

			return;
		case 3:
			Intent i = new Intent();
			i.setClass(context, AccountSmallAmountPasswordActivity.class);
			i.putExtra("leadRegFlag", 3);
			i.putExtra("isPaySuccess", paySuccess);
			i.putExtra("isWindControl", isPhoneOccupied);
			context.startActivityForResult(i, 100);
			return;
		}

	}

	/**
	 * Picks the registration type: 4 when the phone is occupied, 2 for pay type 16, 1 otherwise,
	 * except that pay type 6 with a non-empty name sets no type and passes the name and SMS code.
	 */
	private void registerUser(String name, String sms, boolean isPhoneOccupied, boolean paySuccess) {

		LoginEntity entity = new LoginEntity();
		entity.setLogin(false);
		// Reads the current pay type from Cashier, so a current pay type schema must be set before
		// registration.
		int paytype = Cashier.instance().getmCurrPaytypeSchema().PayType;
		if (isPhoneOccupied) {// 风控
			entity.setRegType(4);
			entity.setPhoneOccupied(true);
			entity.setPaySuccess(paySuccess);
		} else if (paytype == 16) {
			entity.setRegType(2);
			entity.setPhoneOccupied(true);
			entity.setPaySuccess(paySuccess);
		} else {
			if (paytype == 6 && !"".equals(name)) {
				entity.setPhoneOccupied(false);
				entity.setUserName(name);
				entity.setSmsCode(sms);
				entity.setPaySuccess(paySuccess);
			} else {
				entity.setRegType(1);
				entity.setPhoneOccupied(true);
				entity.setPaySuccess(paySuccess);
			}
		}

		SDKMain.getInstance().userRegister(this, entity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log("requestCode:" + requestCode);
		// For request 100, success is reported when payment completed with no registration flag,
		// or when the flag is 3; every other result just refreshes data.
		if (requestCode == 100) {
			if (payCompleted && ViewInfoCache.getInstance().getRegLeadFlag() == 0) {
				finishFullPyaHub();
				payCallback.onPayResult(0, SDKMain.getInstance().getAppRespSign(), "");
				return;
			} else {
				if (ViewInfoCache.getInstance().getRegLeadFlag() == 3) {
					finishFullPyaHub();
					payCallback.onPayResult(0, SDKMain.getInstance().getAppRespSign(), "");
					return;
				} else {
					initData();
					return;
				}
			}
		}

		else {
			initData();
			return;
		}
	}

	public void setPassword() {
		Intent accountMPWDIntent;
		accountMPWDIntent = new Intent(this, AccountModifyPasswordActivity.class);
		// The same screen-selection key is used with a different value by modifyPassword and
		// modifyValues.
		accountMPWDIntent.putExtra("MODIFY_KEY", "SET_PASSWORD");
		this.startActivity(accountMPWDIntent);
	}

	public void modifyPassword() {
		Intent accountMPWD2Intent;
		accountMPWD2Intent = new Intent(this, AccountCheckPasswordActivity.class);
		accountMPWD2Intent.putExtra("MODIFY_KEY", "MODIFY_PASSWORD");
		accountMPWD2Intent.putExtra("MODIFY_KEY", "MODIFY_PASSWORD");
		this.startActivity(accountMPWD2Intent);
	}

	public void modifyValues() {
		Intent accountMVI = new Intent(this, AccountCheckPasswordActivity.class);
		accountMVI.putExtra("MODIFY_KEY", "MODIFY_VALUES");
		this.startActivity(accountMVI);
	}

	/**
	 * Builds a login entity with registration type 3, back navigation allowed, and the two flags
	 * passed through as given, then hands it to SDKMain.userAuth.
	 */
	public void acount(boolean isHideAcountSw, boolean isHideReg) {
		LoginEntity entity = new LoginEntity();
		entity.setRegType(3);
		entity.setIsAccountSw(isHideAcountSw);
		entity.setShowReg(isHideReg);
		entity.setLogin(true);
		entity.setPhoneOccupied(true);
		entity.setCanBack(true);
		SDKMain.getInstance().userAuth(this, entity);
	}

	public void serviceCenter() {
		Intent newIntent = new Intent(this, ServiceCenterActivity.class);
		startActivity(newIntent);
	}

	/**
	 * Null or empty URLs are ignored, which lets callers pass pendingUrl even when no URL has
	 * arrived.
	 */
	protected final void openWebUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Logger.log("webUrl:" + url);
		if (!TextUtils.isEmpty(url)) {
			Intent i = new Intent(this, WebActivity.class);
			i.putExtra("PARAM_REQUIRED_STRING_URL", url);
			this.startActivity(i);
		}
	}

	@Override
	protected void onDestroy() {
		// The pending URL is kept when payment has not completed and cleared once it has.
		if (payCompleted) {
			pendingUrl = "";
		}
		super.onDestroy();
	}

}
