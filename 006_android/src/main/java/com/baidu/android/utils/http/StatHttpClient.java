package com.baidu.android.utils.http;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP client of the statistics upload; close() releases its connections.
 */
public class StatHttpClient extends DefaultHttpClient {

	public StatHttpClient(Context context) {
		super();
	}

	public void close() {
		getConnectionManager().shutdown();
	}
}
