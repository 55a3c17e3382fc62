// Stand-in for the Brinetec pay plug-in core (outside product): posts a form off the main thread
// and answers on the main thread; getStatusCode() is 0 until an HTTP status has arrived. Once
// attached to a screen, answers that come after the screen is finishing are dropped.
package com.brinetec.android.plugin.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.brinetec.android.plugin.http.itf.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class PluginHttpClient {
    private volatile int statusCode;
    private Activity attached;

    public void attach(Activity activity) {
        attached = activity;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void post(final String url, final Map<String, String> params, final HttpCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        statusCode = 0;
        new Thread(() -> {
            String body = null;
            Exception error = null;
            try {
                body = send(url, params);
            } catch (IOException e) {
                error = e;
            }
            final String b = body;
            final Exception e = error;
            main.post(() -> {
                if (attached != null && attached.isFinishing()) {
                    return;
                }
                if (e == null) {
                    callback.onSuccess(b);
                } else {
                    callback.onFailure(e);
                }
            });
        }, "brinetec-http").start();
    }

    private String send(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (p.getValue() != null) {
                form.append(form.length() == 0 ? "" : "&").append(p.getKey()).append('=')
                        .append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        statusCode = conn.getResponseCode();
        if (statusCode != 200) {
            throw new IOException("HTTP " + statusCode);
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return buf.toString("UTF-8");
        }
    }
}
