package com.baidu.android.account.cache.exception;

/**
 * A failed cache request, carrying the CacheError that says why.
 */
public class CacheException extends Exception {

    private static final long serialVersionUID = 1L;

    private final CacheError mError;

    public CacheException(CacheError error) {
        super(error.getMessage(), error);
        mError = error;
    }

    public int getErrorCode() {
        return mError.getErrorCode();
    }
}
