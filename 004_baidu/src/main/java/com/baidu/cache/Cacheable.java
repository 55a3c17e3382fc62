package com.baidu.cache;

/** An object that DataCache can keep: saved as text and parsed back. */
public interface Cacheable {

    String buildCacheData();

    Object parseCacheData(String data);

    boolean isCacheable();

    /** Rough size in memory, for the cache's limit. */
    long calculateMemSize();
}
