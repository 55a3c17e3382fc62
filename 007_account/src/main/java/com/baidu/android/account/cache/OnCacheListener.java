/*
 * Receives a request's outcome, either a result object or a CacheException, tagged with the
 * caller's int token.
 */
package com.baidu.android.account.cache;

import com.baidu.android.account.cache.exception.CacheException;

/**
 * Cache downloader listener.
 */
public interface OnCacheListener {
    void onCacheSuccess(int token, RequestInfo requestInfo, Object result);
    void onCacheFailed(int token, RequestInfo requestInfo, CacheException exception);
}
