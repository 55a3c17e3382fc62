/*
 * Performs one feedback HTTP POST on a worker thread. run picks the form fields and URL by request
 * type, sends them form-encoded through a new client, and reports 0 with the body on status 200 or
 * -1 otherwise. The manager supplies the parameter builders and the proxy check, and a null
 * callback is allowed on every path.
 */
package com.baidu.android.feedback.request;

import com.baidu.android.feedback.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 *  Feedback http request Runnable
 */
class RequestRunnable implements Runnable {
    /**
     * All fields are final and set once in the constructor, so the started thread sees them fully
     * built.
     */
    final RequestManager manager;
    final int type;
    final int beginId;
    final boolean toBefore;
    final int limit;
    final String msgContent;
    final ResponseCallback callback;

    RequestRunnable(RequestManager manager, int type, int beginId,
            boolean toBefore, int limit, String msgContent,
            ResponseCallback callback) {
        this.manager = manager;
        this.type = type;
        this.beginId = beginId;
        this.toBefore = toBefore;
        this.limit = limit;
        this.msgContent = msgContent;
        this.callback = callback;
    }

    @Override
    public void run() {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            String result = "";
            String url = "";
            // One timestamp feeds both the form fields and the URL so their timestamp and expires
            // values match.
            long timestamp = System.currentTimeMillis();
            List params = new ArrayList();

            // 1: fetch messages, 0: send message, 2: set info
            if (type == 1) {
                manager.addFetchParams(params, timestamp, beginId,
                        toBefore, limit);
                url = UrlBuilder.buildFetchMsgUrl(timestamp);
            } else if (type == 0) {
                manager.addMessageParams(params, timestamp, msgContent);
                url = UrlBuilder.buildSendMsgUrl(timestamp);
            } else if (type == 2) {
                manager.addInfoParams(params, timestamp);
                url = UrlBuilder.buildSetInfoUrl(timestamp);
            }

            // Any type other than 0, 1 or 2 leaves both the URL and the parameter list empty.
            HttpPost httpPost = new HttpPost(url);

            // The client is built per run, so this proxy setting affects only this request.
            if (manager.isCmwap()) {
                HttpHost proxy = new HttpHost("10.0.0.172", 80);
                httpClient.getParams().setParameter("http.route.default-proxy",
                        proxy);
            }

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
                    "UTF-8");
            httpPost.setEntity(entity);
            httpPost.addHeader("Content-Type",
                    "application/x-www-form-urlencoded");

            HttpResponse response = httpClient.execute(httpPost);

            // On a non-200 status result is still "", so the callback gets -1 and an empty string,
            // not the response body.
            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity());
                if (callback != null) {
                    callback.onResult(0, result);
                }
            } else {
                if (callback != null) {
                    callback.onResult(-1, result);
                }

                Logger.error(RequestManager.TAG,
                        "request error status:" + response.getStatusLine());
            }
            Logger.info(RequestManager.TAG, "request response result:" + result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(-1, "");
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(-1, "");
            }
        } finally {
            // Runs after success and after each caught exception, releasing this client's
            // connections since the client is never reused.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
