package com.baidu.android.net.proxy;

import android.content.Context;

/** The system's HTTP proxy (http.proxyHost / http.proxyPort); an empty host means none. */
public class ProxyInfo {

    private final String host;
    private final String port;

    public ProxyInfo(Context context) {
        host = System.getProperty("http.proxyHost", "");
        port = System.getProperty("http.proxyPort", "80");
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }
}
