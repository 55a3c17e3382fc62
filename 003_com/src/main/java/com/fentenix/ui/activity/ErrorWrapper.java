package com.fentenix.ui.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.callback.CallbackUtil;
import com.fentenix.interfaces.callback.IPayResultCallback;

/**
 * Ends a pay in error: tells the user what went wrong, closes the pay hub and hands the error code
 * to the app's pay-result callback.
 */
public final class ErrorWrapper {

    public enum IPAY_ERROR {
        INVALID_DC_EXCEPTION_2010(2010),
        INVALID_TOKEN_EXCEPTION_2020(2020),
        ILLEGAL_OP_EXCEPTION_6900(6900);

        private final int code;

        IPAY_ERROR(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final Activity activity;

    private ErrorWrapper(Activity activity) {
        this.activity = activity;
    }

    public static ErrorWrapper init(Activity activity) {
        return new ErrorWrapper(activity);
    }

    public void onWrapper(int code, String errorDesc) {
        String text = TextUtils.isEmpty(errorDesc) ? "支付失败[" + code + "]" : errorDesc;
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).finishFullPyaHub();
        } else {
            activity.finish();
        }
        IPayResultCallback callback = CallbackUtil.getCallback();
        if (callback != null) {
            callback.onPayResult(code, "", text);
        }
    }
}
