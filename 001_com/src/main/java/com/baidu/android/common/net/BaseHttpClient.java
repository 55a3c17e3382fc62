package com.baidu.android.common.net;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

/** The SDKs' HTTP client: Apache's client, closed without a checked exception. */
public class BaseHttpClient extends DefaultHttpClient {

    public BaseHttpClient(Context context, ConnectManager connectManager) {
    }

    @Override
    public void close() {
        getConnectionManager().shutdown();
    }
}
