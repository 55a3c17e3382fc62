/*
 * Forwards cache load results to ImageCache, always passing the request key cast to String and a
 * success flag; only on success is the result passed, as a BitmapDrawable.
 */
package com.baidu.android.pay.util;

import android.graphics.drawable.BitmapDrawable;

import com.baidu.android.pay.cache.CacheCallback;
import com.baidu.android.pay.cache.CacheRequest;
import com.baidu.android.pay.cache.exception.CacheException;

class ImageLoadCallback implements CacheCallback {

	ImageLoadCallback() {

	}

	@Override
	public void onFailure(int token, CacheRequest request, CacheException exception) {
		// A failed load has no image, so null is reported together with false.
		ImageCache.onImageLoaded(null, (String) request.key, false);
	}

	@Override
	public void onSuccess(int token, CacheRequest request, Object result) {
		ImageCache.onImageLoaded((BitmapDrawable) result, (String) request.key, true);
	}
}
