package com.baidu.java;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A least-recently-used map of at most maxSize entries; trim() cuts it down to trimSize. Each
 * value that leaves through eviction goes to recycleEldestEntry.
 */
public class LruCache2<K, V> {

    private final LinkedHashMap<K, V> mMap = new LinkedHashMap<K, V>(16, 0.75f, true);
    private final int mMaxSize;
    private final int mTrimSize;

    public LruCache2(int maxSize, int trimSize) {
        mMaxSize = maxSize;
        mTrimSize = trimSize;
    }

    /** Called with each evicted value; does nothing here. */
    public void recycleEldestEntry(V value) {
    }

    public synchronized V get(K key) {
        return mMap.get(key);
    }

    public synchronized V put(K key, V value) {
        V old = mMap.put(key, value);
        trimTo(mMaxSize);
        return old;
    }

    public synchronized V remove(K key) {
        return mMap.remove(key);
    }

    public synchronized int size() {
        return mMap.size();
    }

    public synchronized boolean isEmpty() {
        return mMap.isEmpty();
    }

    public synchronized void evictAll() {
        trimTo(0);
    }

    public synchronized void trim() {
        trimTo(mTrimSize);
    }

    private void trimTo(int size) {
        Iterator<Map.Entry<K, V>> it = mMap.entrySet().iterator();
        while (mMap.size() > size && it.hasNext()) {
            V value = it.next().getValue();
            it.remove();
            recycleEldestEntry(value);
        }
    }

    @Override
    public synchronized String toString() {
        return "LruCache2[size=" + mMap.size() + ", maxSize=" + mMaxSize + "]";
    }
}
