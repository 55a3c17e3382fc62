// Stand-in for the fentenix pay SDK core (outside product): its form POST to the pay server, and
// the order status query that the channel stand-ins share.
package com.fentenix.interfaces;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public final class Http {

    public static final String STATUS_URL = "http://pay.fentenix.stub/status";

    private Http() {
    }

    /** The callback gets the server's JSON on the order (paid, code, msg); code -1 if unreachable. */
    public static void queryStatus(final String orderId, AbstractAsyncTask.Callback callback) {
        new AbstractAsyncTask() {
            @Override
            protected Object doInBackground() throws Exception {
                return new JSONObject(post(STATUS_URL, Collections.singletonMap("order", String.valueOf(orderId))));
            }

            @Override
            protected Object onError(Exception e) {
                return new JSONObject(Map.of("paid", false, "code", -1, "msg", String.valueOf(e)));
            }
        }.execute(callback);
    }

    public static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (conn.getResponseCode() != 200) {
            throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return buf.toString("UTF-8");
        }
    }
}
