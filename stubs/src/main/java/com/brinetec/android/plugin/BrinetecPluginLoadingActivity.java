// Stand-in for the Brinetec pay plug-in core (outside product): its pay screen. It takes the
// order ("upPay.Req"), inits with the plug-in server (PluginInitCallback), shows the server's
// page (PluginWebViewClient, OrderQueryCallback), reads the SMS code (SmsCodeObserver) and sends
// the pay result as JSON ("upPay.Rsp": respCode, Status, respDesc) to the "Broadcast" action:
// once, from the server's answer, an error, or W101 when the user leaves first.
package com.brinetec.android.plugin;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.brinetec.android.plugin.config.PluginConfig;
import com.brinetec.android.plugin.http.PluginHttpClient;
import com.brinetec.android.plugin.http.itf.HttpCallback;
import com.brinetec.android.plugin.ui.LoadingDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrinetecPluginLoadingActivity extends Activity {
    WebView webView;
    ContentResolver contentResolver;
    PluginHttpClient httpClient;
    String location;
    private PluginInitCallback initCallback;
    private SmsCodeObserver smsObserver;
    private String request;
    private String smsCode;
    private boolean cancelled;
    private boolean resultSent;
    private boolean paySent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = getIntent().getStringExtra("upPay.Req");
        contentResolver = getContentResolver();
        httpClient = new PluginHttpClient();
        webView = new WebView(this);
        setContentView(webView);
        PluginConfig.init(this);
        smsObserver = new SmsCodeObserver(this, new Handler(Looper.getMainLooper()));
        contentResolver.registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
        initCallback = new PluginInitCallback(this);
        LoadingDialog.show(this, "正在初始化...", false);
        sendInitRequest();
    }

    void sendInitRequest() {
        httpClient.post(PluginConfig.getBaseUrl() + "init", params(), initCallback);
    }

    private Map<String, String> params() {
        Map<String, String> p = new HashMap<>();
        p.put("req", request);
        p.put("key", PluginConfig.getValue("key"));
        p.put("sms", smsCode);
        p.put("location", location);
        return p;
    }

    static void prepareWebView(BrinetecPluginLoadingActivity a) {
        a.webView.getSettings().setJavaScriptEnabled(true);
        a.webView.setWebViewClient(new PluginWebViewClient(a));
        a.webView.addJavascriptInterface(a.new Bridge(), "mybridge");
    }

    /** The pay page is up: the order goes to the server for payment; then its result page shows. */
    static void onPageLoaded(final BrinetecPluginLoadingActivity a) {
        if (a.paySent) {
            return;
        }
        a.paySent = true;
        a.httpClient.post(PluginConfig.getBaseUrl() + "pay", a.params(), new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                a.sendResult(response);
                a.httpClient.post(PluginConfig.getBaseUrl() + "query", a.params(), new OrderQueryCallback(a));
            }

            @Override
            public void onFailure(Exception exception) {
                a.reportError("2201", "支付通讯异常！");
                a.showError("支付失败[2201]!");
            }
        });
    }

    /** The first run of 4 to 8 digits in the SMS is the code sent with the payment. */
    static void onSmsReceived(BrinetecPluginLoadingActivity a, String body) {
        Matcher m = Pattern.compile("\\d{4,8}").matcher(body);
        if (m.find()) {
            a.smsCode = m.group();
        }
    }

    void reportError(String code, String desc) {
        Log.e("brinetec", code + " " + desc);
        sendResult(new JSONObject(Map.of("respCode", code, "respDesc", desc)).toString());
    }

    void showError(String message) {
        LoadingDialog.dismiss();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }

    boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void onBackPressed() {
        cancelled = true;
        sendResult("{\"respCode\":\"W101\"}");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        contentResolver.unregisterContentObserver(smsObserver);
        LoadingDialog.dismiss();
        if (!resultSent) {
            sendResult("{\"respCode\":\"W101\"}");
        }
        super.onDestroy();
    }

    private void sendResult(String json) {
        if (resultSent) {
            return;
        }
        resultSent = true;
        sendBroadcast(new Intent(getIntent().getStringExtra("Broadcast")).setPackage(getPackageName())
                .putExtra("upPay.Rsp", json));
    }

    /** The page's "mybridge": callHandler("video", ...) opens the recording screen; syn reads a setting. */
    final class Bridge {
        @JavascriptInterface
        public void callHandler(String name, String json, String index) {
            if ("video".equals(name)) {
                startActivity(new Intent(BrinetecPluginLoadingActivity.this, BrinetecVedioActivity.class));
            }
        }

        @JavascriptInterface
        public String syn(String name) {
            return JSONObject.quote(String.valueOf(PluginConfig.getValue(name)));
        }

        @JavascriptInterface
        public String syn(String name, String data) {
            return syn(name);
        }
    }
}
