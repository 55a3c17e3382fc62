/*
 * Builds RequestInfo objects for the cache manager: an image GET that may be served from cache,
 * and the access-token request made from a bduss.
 */
package com.baidu.android.account.api;

import com.baidu.android.account.SafePay;
import com.baidu.android.account.cache.RequestInfo;
import com.baidu.android.account.cache.ResMethod;
import com.baidu.android.account.cache.ResType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ApiRequest {
	private ApiRequest() {
	}

	public static RequestInfo getImageRequest(String url) {
		String uri = null;
		// url must not be null; in both branches uri ends up with the same text as url.
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			uri =  new StringBuilder().append(url).toString();
		} else {
			uri = url;
		}
		return new RequestInfo(ResType.image, uri).setMethod(ResMethod.get)
				.setCompress(false).setUseCache(true).setAuthLevel(0);
	}

	public static RequestInfo getAccessTokenEntroy(String bduss) {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		// The bduss goes out as the encrypted string "BDUSS=" plus the bduss, with the key from
		// SafePay.getpw; caching is turned off for this request.
		String spp = SafePay.getInstance()
				.encrypt(new StringBuilder().append("BDUSS=").append(bduss).toString());
		postData.add(new BasicNameValuePair("bduss", spp));
		postData.add(new BasicNameValuePair("key", SafePay.getInstance()
				.getpw()));
		return new RequestInfo(ResType.api, "https://www.payment.example/android/0/bdussdecrypt/0").setMethod(
				ResMethod.get).setParams(postData).setCompress(false)
				.setUseCache(false).setAuthLevel(0);
	}
}
