/*
 * Fills a BaseObject with data for a URL and its parameters, reading DataCache first under the MD5
 * of the URL plus the parameter string. An expired or uncached entry makes it fetch over HTTP,
 * parse the response into the object and store it back with the given lifetime. A timeout of zero
 * or less skips the cache read and always fetches. The caller's object is filled and returned,
 * with failure shown through its error code.
 */
package com.baidu.music.helper;

import android.content.Context;

import com.baidu.cache.CacheExpiredException;
import com.baidu.cache.CacheUncachedException;
import com.baidu.cache.DataCache;
import com.baidu.music.model.BaseObject;
import com.baidu.music.net.HttpHelper;
import com.baidu.utils.LogUtil;
import com.baidu.utils.MD5Util;
import com.baidu.utils.NetworkUtil;
import com.baidu.utils.TextUtil;

import java.util.HashMap;

public class DataAcquirer<T extends BaseObject> {

	/**
	 * Default cache lifetime in milliseconds: 2 × 60 × 60 × 1000 = 7,200,000, which is two hours.
	 */
	private static final long VALID_TIME = 2 * 60 * 60 * 1000;

	public T acquire(Context context, String url,
			HashMap<String, String> params, T object) {
		return acquire(context, url, params, object, VALID_TIME);
	}

	public T acquire(Context context, String url,
			HashMap<String, String> params, T object, long timeout) {
		// A null object or an empty URL is returned unchanged with no cache or network use.
		if (object == null || TextUtil.isEmpty(url)) {
			return object;
		}

		if (timeout <= 0) {
			return aquireFromNet(context, url, params, object, timeout, null);
		}

		String key = createCacheKey(url, params);

		try {
			object = DataCache.getInstance(context).get(key, object);
		} catch (CacheExpiredException e) {
			object = aquireFromNet(context, url, params, object, timeout, key);
		} catch (CacheUncachedException e) {
			object = aquireFromNet(context, url, params, object, timeout, key);
		}

		return object;
	}

	/**
	 * The same URL and parameters always give the same key, so repeat requests hit the same cache
	 * entry.
	 */
	private String createCacheKey(String url, HashMap<String, String> params) {
		return MD5Util.encode(url + HttpHelper.buildParamsString(params));
	}

	private T aquireFromNet(Context context, String url,
			HashMap<String, String> params, T object, long timeout, String key) {
		if (object == null) {
			return object;
		}

		if (!NetworkUtil.isNetworkConnected(context)) {
			// -900: no network connection
			object.setErrorCode(-900);
			return object;
		}

		// The object's state is reset before the response is parsed into it.
		object.resetState();
		LogUtil.d("load from net key : " + url
				+ HttpHelper.buildParamsString(params));
		String result = HttpHelper.execute(context, url, params, object);
		object.parse(result);

		// DataCache.put keeps only a cacheable object, one parsed as OK, so an error is refetched.
		DataCache.getInstance(context).put(key, object, timeout);
		return object;
	}
}
