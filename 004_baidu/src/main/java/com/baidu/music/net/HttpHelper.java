package com.baidu.music.net;

import android.content.Context;

import com.baidu.music.Config;
import com.baidu.music.model.BaseObject;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.utils.LogUtil;
import com.baidu.utils.TextUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/** HTTP access of the music open API: clients, parameters, the request with the OAuth token, server codes. */
public final class HttpHelper {

    private static final String TAG = "HttpHelper";

    private static final int TIMEOUT_SECONDS = 20;

    private HttpHelper() {
    }

    public static DefaultHttpClient createHttpClient() {
        return createHttpClient(TIMEOUT_SECONDS, true);
    }

    /** A client with connect and read timeouts of the given seconds, following redirects or not. */
    public static DefaultHttpClient createHttpClient(int seconds, boolean redirect) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, seconds * 1000);
        HttpConnectionParams.setSoTimeout(params, seconds * 1000);
        params.setBooleanParameter("http.protocol.handle-redirects", redirect);
        return client;
    }

    /** "k1=v1&k2=v2", URL-encoded and in key order; "" for no parameters. */
    public static String buildParamsString(HashMap<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), Config.ENCODING));
            } catch (UnsupportedEncodingException ex) {
                sb.append(e.getValue());
            }
        }
        return sb.toString();
    }

    /** GETs url + params with the saved access token; the body, or null when the request failed. */
    public static String execute(Context context, String url, HashMap<String, String> params, BaseObject object) {
        HashMap<String, String> all = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        String token = OAuthHelper.getAccessToken(context);
        if (!TextUtil.isEmpty(token)) {
            all.put("access_token", token);
        }
        DefaultHttpClient client = createHttpClient();
        try {
            HttpResponse response = client.execute(new HttpGet(url + buildParamsString(all)));
            String body = EntityUtils.toString(response.getEntity(), Config.ENCODING);
            LogUtil.d(TAG, "status " + response.getStatusLine().getStatusCode() + " for " + url);
            return body;
        } catch (IOException e) {
            LogUtil.d(TAG, "execute " + url + ": " + e);
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /** Maps the server's success code to OK; other codes stay as the server sent them. */
    public static void parseSeverError(BaseObject object) {
        if (object.getErrorCode() == BaseObject.SERVER_SUCCESS) {
            object.setErrorCode(BaseObject.OK);
        }
    }
}
