package com.baidu.android.account.util;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * HTTP client of the cache downloader (httpclient 4.5) with the given user agent; it uses the
 * JVM's proxy and TLS settings.
 */
public final class EbpayHttpClient {

    private final CloseableHttpClient mClient;

    private EbpayHttpClient(String userAgent) {
        mClient = HttpClients.custom().useSystemProperties().setUserAgent(userAgent).build();
    }

    public static EbpayHttpClient newInstance(String userAgent, Context context) {
        return new EbpayHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return mClient.execute(request);
    }

    public void close() {
        try {
            mClient.close();
        } catch (IOException e) {
            LogUtil.w("PayCache", "close: " + e);
        }
    }
}
