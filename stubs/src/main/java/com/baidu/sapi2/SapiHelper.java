// Stand-in for the Baidu passport (sign-in) SDK: not that SDK, and no passport server behind it.
// It keeps the passport's accounts in this process: password login (a captcha is asked for after
// two wrong passwords), SMS-code login (an unknown number is registered), one-key SMS registration
// and the session token (BDUSS) that the pay server's token exchange checks. Results come back on
// the main thread. The static members at the end are the passport's side, outside the app: sign-up,
// the BDUSS check, and what it sends to the user (SMS texts, captcha images as their text).
package com.baidu.sapi2;

import android.os.Handler;
import android.os.Looper;

import com.baidu.sapi2.model.LoginResponse;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class SapiHelper {

    static final String FAST_REG_NUMBER = "1069000000";

    private static final SapiHelper INSTANCE = new SapiHelper();
    private static final long SMS_INTERVAL = 60 * 1000L;

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, String> mPasswords = new HashMap<String, String>();
    private final Map<String, Long> mUids = new HashMap<String, Long>();
    private final Map<String, Integer> mFailures = new HashMap<String, Integer>();
    private final Map<String, String> mCaptchas = new HashMap<String, String>();
    private final Map<String, String> mSmsCodes = new HashMap<String, String>();
    private final Map<String, Long> mSmsTimes = new HashMap<String, Long>();
    private final Map<String, String> mSentSms = new HashMap<String, String>();
    private final Map<String, String> mSessions = new HashMap<String, String>();
    private final Set<String> mFastRegTexts = new HashSet<String>();
    private String mLastCaptcha;
    private int mGeneration;

    private SapiHelper() {
    }

    public static SapiHelper getInstance() {
        return INSTANCE;
    }

    /** Drops the answers of the requests still on their way. */
    public synchronized void cancelRequest() {
        mGeneration++;
    }

    public boolean login(SapiCallBack callback, int type, String account, String password,
            String vcodeStr, String verifyCode, boolean dynamicPass) {
        return login(callback, type, account, password, vcodeStr, verifyCode, dynamicPass, null);
    }

    /**
     * Type 1 phone, 2 user name, 3 either. With dynamicPass the password is the SMS code sent to
     * the phone. Codes: 0 signed in, 1 bad name, 2 no such user, 3 no SMS code, 4 wrong password or
     * code, 6 wrong captcha, 257 captcha needed, 400401 user name or phone?
     */
    public synchronized boolean login(SapiCallBack callback, int type, String account, String password,
            String vcodeStr, String verifyCode, boolean dynamicPass, Object extra) {
        if (!Utils.isValid(account) || !Utils.isValid(password)) {
            return false;
        }
        LoginResponse response = new LoginResponse();
        int code;
        if (dynamicPass) {
            String sent = mSmsCodes.get(account);
            if (!Utils.isValidPhone(account)) {
                code = 1;
            } else if (sent == null) {
                code = 3;
            } else if (!sent.equals(password)) {
                code = 4;
            } else {
                mSmsCodes.remove(account);
                if (!mPasswords.containsKey(account)) {
                    signUp(account, null);
                }
                code = signIn(account, response);
            }
        } else if (account.contains(" ")) {
            code = 1;
        } else if (type == 3 && Utils.isValidPhone(account)) {
            code = 400401;
        } else if (!mPasswords.containsKey(account)) {
            code = 2;
        } else if (failures(account) >= 2 && !captchaPassed(vcodeStr, verifyCode)) {
            code = vcodeStr == null ? 257 : 6;
            response.mVcodeStr = newCaptcha();
        } else if (!password.equals(mPasswords.get(account))) {
            mFailures.put(account, failures(account) + 1);
            code = 4;
        } else {
            code = signIn(account, response);
        }
        answer(callback, code, response);
        return true;
    }

    /** Code 0 with the captcha image, 1 for an unknown captcha id. */
    public synchronized void getVerifyImg(SapiCallBack callback, String vcodeStr) {
        String text = vcodeStr == null ? null : mCaptchas.get(vcodeStr);
        answer(callback, text == null ? 1 : 0, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a login code to the phone: 0 sent, 1 bad number, 16 asked again within a minute. */
    public synchronized void getAskDynamicPass(SapiCallBack callback, String phone) {
        int code;
        Long last = mSmsTimes.get(phone);
        if (!Utils.isValidPhone(phone)) {
            code = 1;
        } else if (last != null && System.currentTimeMillis() - last < SMS_INTERVAL) {
            code = 16;
        } else {
            String smsCode = String.valueOf(100000 + mRandom.nextInt(900000));
            mSmsCodes.put(phone, smsCode);
            mSmsTimes.put(phone, System.currentTimeMillis());
            mSentSms.put(phone, "Baidu login code: " + smsCode);
            code = 0;
        }
        answer(callback, code, null);
    }

    /**
     * One-key registration by the SMS "uuid-millis,..." that the phone sent: 0 registered and
     * signed in, 1 not such a text, 5 the text was used already.
     */
    public synchronized void getFastReg(SapiCallBack callback, String smsText) {
        LoginResponse response = new LoginResponse();
        int code;
        if (smsText == null || !smsText.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}-\\d+,.*")) {
            code = 1;
        } else if (!mFastRegTexts.add(smsText)) {
            code = 5;
        } else {
            String name = "bd_" + smsText.substring(0, 8);
            signUp(name, null);
            code = signIn(name, response);
        }
        answer(callback, code, response);
    }

    private int failures(String account) {
        Integer n = mFailures.get(account);
        return n == null ? 0 : n;
    }

    private boolean captchaPassed(String vcodeStr, String verifyCode) {
        String text = vcodeStr == null ? null : mCaptchas.remove(vcodeStr);
        return text != null && text.equalsIgnoreCase(verifyCode);
    }

    private String newCaptcha() {
        String vcodeStr = UUID.randomUUID().toString();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append((char) ('a' + mRandom.nextInt(26)));
        }
        mCaptchas.put(vcodeStr, text.toString());
        mLastCaptcha = text.toString();
        return vcodeStr;
    }

    private void signUp(String name, String password) {
        mPasswords.put(name, password);
        mUids.put(name, 100000L + mUids.size() + 1);
    }

    private int signIn(String name, LoginResponse response) {
        mFailures.remove(name);
        response.mBduss = UUID.randomUUID().toString().replace("-", "");
        response.mUsername = name;
        mSessions.put(response.mBduss, name);
        BDAccountManager.getInstance().signIn(response.mBduss, name);
        return 0;
    }

    private void answer(final SapiCallBack callback, final int code, final Object data) {
        final int generation = mGeneration;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (SapiHelper.this) {
                    if (generation != mGeneration) {
                        return;
                    }
                }
                callback.onEvent(code, data);
            }
        });
    }

    /** The passport's sign-up page: registers a user name with a password. */
    public static void register(String name, String password) {
        synchronized (INSTANCE) {
            INSTANCE.signUp(name, password);
        }
    }

    /** The passport's BDUSS check: the user name of a session, or null. */
    public static String accountOf(String bduss) {
        synchronized (INSTANCE) {
            return INSTANCE.mSessions.get(bduss);
        }
    }

    /** The passport's user id of a user name, or null. */
    public static Long uidOf(String name) {
        synchronized (INSTANCE) {
            return INSTANCE.mUids.get(name);
        }
    }

    /** The last SMS the passport sent to the phone, or null. */
    public static String sentSms(String phone) {
        synchronized (INSTANCE) {
            return INSTANCE.mSentSms.get(phone);
        }
    }

    /** The text of the last captcha image. */
    public static String lastCaptcha() {
        synchronized (INSTANCE) {
            return INSTANCE.mLastCaptcha;
        }
    }
}
