package com.baidu.android.net.http;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/** The ad requests' HTTP client: Apache's client with 30 s timeouts, released after use. */
public class AppHttpClient extends DefaultHttpClient {

    public AppHttpClient(Context context) {
        HttpConnectionParams.setConnectionTimeout(getParams(), 30 * 1000);
        HttpConnectionParams.setSoTimeout(getParams(), 30 * 1000);
    }

    public void release() {
        getConnectionManager().shutdown();
    }
}
