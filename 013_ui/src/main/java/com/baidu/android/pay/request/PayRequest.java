package com.baidu.android.pay.request;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.android.pay.BaiduPayDelegate;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.account.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * One request to the payment server: a form POST answered by {"ret":..,"msg":..,"content":..};
 * ret 0 is success. The answer goes to the delegate on the main thread, with the content as a
 * bean of the given class; a failed connection gives ret -1 and an empty message.
 */
final class PayRequest {

    static final String SERVER = "https://www.payment.example/android/0/pay/";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PayRequest() {
    }

    static void post(final Class<?> requester, final Activity activity, final String path,
            final Map<String, String> params, final Class<?> contentClass, final BaiduPayDelegate delegate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = -1;
                String msg = "";
                Object content = null;
                try {
                    JSONObject json = new JSONObject(send(path, params));
                    ret = json.optInt("ret", -1);
                    msg = json.optString("msg");
                    Object c = json.opt("content");
                    if (c instanceof JSONObject) {
                        content = JsonUtil.fromJson(c.toString(), contentClass);
                    } else if (c != null && c != JSONObject.NULL) {
                        content = c.toString();
                    }
                } catch (Exception e) {
                    LogUtil.e("Pay", "request " + path, e);
                }
                final int status = ret;
                final String message = msg;
                final Object response = content;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onHandleResult(requester, activity.getClass(), status, message, response);
                    }
                });
            }
        }, "pay-" + path).start();
    }

    private static String send(String path, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + path).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0;) {
                    body.write(buf, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
