package com.baidu.cache;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the text of Cacheable objects in memory for a time to live, least recently used first
 * out once the objects' sizes pass the limit.
 */
public final class DataCache {

    private static final long MAX_MEM_SIZE = 2 * 1024 * 1024;

    private static DataCache sInstance;

    private final LinkedHashMap<String, Entry> mEntries = new LinkedHashMap<String, Entry>(16, 0.75f, true);

    private long mMemSize;

    private static final class Entry {
        final String data;
        final long expires;
        final long size;

        Entry(String data, long expires, long size) {
            this.data = data;
            this.expires = expires;
            this.size = size;
        }
    }

    private DataCache() {
    }

    public static synchronized DataCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataCache();
        }
        return sInstance;
    }

    /** Parses the cached text into the object and returns it. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Cacheable> T get(String key, T object)
            throws CacheExpiredException, CacheUncachedException {
        Entry e = key == null ? null : mEntries.get(key);
        if (e == null) {
            throw new CacheUncachedException(key);
        }
        if (System.currentTimeMillis() >= e.expires) {
            remove(key);
            throw new CacheExpiredException(key);
        }
        return (T) object.parseCacheData(e.data);
    }

    /** Keeps the object for ttl ms; nothing for a null key, ttl <= 0 or an object that is not cacheable. */
    public synchronized <T extends Cacheable> void put(String key, T object, long ttl) {
        if (key == null || ttl <= 0 || object == null || !object.isCacheable()) {
            return;
        }
        remove(key);
        Entry e = new Entry(object.buildCacheData(), System.currentTimeMillis() + ttl, object.calculateMemSize());
        mEntries.put(key, e);
        mMemSize += e.size;
        Iterator<Map.Entry<String, Entry>> it = mEntries.entrySet().iterator();
        while (mMemSize > MAX_MEM_SIZE && it.hasNext()) {
            mMemSize -= it.next().getValue().size;
            it.remove();
        }
    }

    private void remove(String key) {
        Entry old = mEntries.remove(key);
        if (old != null) {
            mMemSize -= old.size;
        }
    }
}
