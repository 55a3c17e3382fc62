package com.baidu.cache;

/** The cached entry is older than its time to live. */
public class CacheExpiredException extends Exception {

    public CacheExpiredException(String key) {
        super(key);
    }
}
