package com.baidu.android.utils.http;

import android.content.Context;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP client of the statistics upload, https through the platform's SSLSocketFactory; close()
 * releases its connections.
 */
public class StatHttpClient extends DefaultHttpClient {

	public StatHttpClient(Context context) {
		super();
		getConnectionManager().getSchemeRegistry().register(
				new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	}

	public void close() {
		getConnectionManager().shutdown();
	}
}
