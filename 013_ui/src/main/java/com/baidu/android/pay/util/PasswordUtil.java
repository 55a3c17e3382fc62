package com.baidu.android.pay.util;

import android.app.Activity;

import com.baidu.android.account.util.codec.MD5;
import com.baidu.android.pay.BaiduPayDelegate;
import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.request.PwdCheckHelper;
import com.baidu.android.pay.resource.ResUtils;
import com.baidu.android.pay.view.BaseDialog;
import com.baidu.android.pay.view.SixNumberPwdView;

import java.security.SecureRandom;

/** The pay password as it goes to the payment server: never plain, always bound to a fresh seed. */
public final class PasswordUtil {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final PasswordUtil INSTANCE = new PasswordUtil();

    private PasswordUtil() {
    }

    public static PasswordUtil getPassWordInstance() {
        return INSTANCE;
    }

    /**
     * Asks for the pay password in a dialog; six digits go to the server's check, whose answer
     * (the pay pass on success) goes to the callback.
     */
    public void checkPwd(final Activity activity, final BaiduPayDelegate callback) {
        final BaseDialog dialog = new BaseDialog(activity);
        SixNumberPwdView pwdView = new SixNumberPwdView(activity, null);
        pwdView.addSixNumberPwdChangedListenter(new SixNumberPwdView.SixPwdChangedListenter() {
            @Override
            public void pwdChanged(SixNumberPwdView view, boolean isComplete, String pwd) {
                if (isComplete) {
                    dialog.dismiss();
                    String seed = getSeed();
                    new PwdCheckHelper(activity).checkPwd(handlePwd(pwd, seed), SafePay.getInstance().getpw(),
                            SafePay.getInstance().encrypt(seed), callback);
                }
            }
        });
        dialog.setContentLayout(pwdView);
        dialog.setTitleText(ResUtils.getStringResByName(activity, "ebpay_input_mobile_pwd"));
        dialog.show();
    }

    /** A new random seed for one password check. */
    public static String getSeed() {
        StringBuilder seed = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            seed.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return seed.toString();
    }

    /** md5(md5(password) + seed), in hex. */
    public static String handlePwd(String pwd, String seed) {
        return MD5.md5Hex(MD5.md5Hex(pwd) + seed);
    }
}
