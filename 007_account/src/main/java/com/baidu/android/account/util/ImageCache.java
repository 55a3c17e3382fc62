/*
 * Keeps downloaded icon drawables in memory, keyed by URL, and starts a background download when
 * one is missing. On a hit, get with a context returns the drawable at once. On a miss it returns
 * null, queues the listener in LISTENERS and, for the first waiter only, registers a request with
 * CacheManager. When that request ends, CACHE_LISTENER calls handleCallback, which stores a
 * successful result with put and notifies every waiting listener once. Entries are soft
 * references, so the system can reclaim bitmaps under memory pressure.
 */
package com.baidu.android.account.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.android.account.api.ApiRequest;
import com.baidu.android.account.cache.CacheManager;
import com.baidu.android.account.cache.OnCacheListener;
import com.baidu.android.account.cache.RequestInfo;
import com.baidu.android.account.cache.exception.CacheException;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ImageCache {

    /**
     * The put that brings the map to 40 entries trims it back to 30, which evicts the 10 least
     * recently used.
     */
    private static final int MAX_SIZE = 40;
    private static final int NORMAL_SIZE = 30;
    /**
     * Id passed to CacheManager for every register and unregister of an icon request.
     */
    private static final int CACHE_ID_ICON = -1;

    /**
     * The true flag orders iteration by access, so the first entry is the least recently read or
     * written; trimToSize relies on this to evict the oldest entry first.
     */
    private static final LinkedHashMap<String, SoftReference<BitmapDrawable>> ICON_MAP = new LinkedHashMap<String, SoftReference<BitmapDrawable>>(
            NORMAL_SIZE, 0.75f, true);
    /**
     * Maps a URL to the listeners waiting on its download. A key is present only from the first
     * request until the callback or remove takes it out, which is how loadInBackground avoids
     * starting a second download.
     */
    private static final ConcurrentHashMap<String, HashSet<OnIconLoadCompleteListener>> LISTENERS = new ConcurrentHashMap<String, HashSet<OnIconLoadCompleteListener>>(
            NORMAL_SIZE);

    public interface OnIconLoadCompleteListener {
        public void onLoadComplete(String url, boolean success, Drawable d);
    }

    private static final OnCacheListener CACHE_LISTENER = new OnCacheListener() {

        @Override
        public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException exception) {
            handleCallback(null, (String) requestInfo.mObject, false);
        }

        @Override
        public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object bitmap) {
            BitmapDrawable d = (BitmapDrawable) bitmap;
            handleCallback(d, (String) requestInfo.mObject, true);
        }
    };

    private ImageCache() {
    }

    /**
     * The whole listener set is removed under the lock, so each listener is called at most once. A
     * get that arrives after this point starts a fresh download instead of joining the finished
     * one. d is null on failure.
     */
    private static void handleCallback(BitmapDrawable d, String url, boolean success) {
        if (url == null) {
            return;
        }
        if (success && d != null) {
            put(url, d);
        }
        try {
            HashSet<OnIconLoadCompleteListener> listeners;
            synchronized (LISTENERS) {
                listeners = LISTENERS.remove(url);
            }
            if (listeners != null) {
                for (OnIconLoadCompleteListener l : listeners) {
                    if (l != null) {
                        l.onLoadComplete(url, success, d);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(ImageCache.class.getSimpleName(), e.toString(), e);
        }
    }

    public static Drawable get(Context context, String url, OnIconLoadCompleteListener listener) {
        return get(context, url, listener, false);
    }

    public static Drawable get(Context context, String url, OnIconLoadCompleteListener listener, boolean showLoading) {
        if (isEmptyOrWhitespace(url)) {
            return null;
        }
        Drawable d = get(url);
        if (d == null && context != null) {
            loadInBackground(context.getApplicationContext(), url, listener);
        }
        return d;
    }

    public static BitmapDrawable get(String url) {
        if (isEmptyOrWhitespace(url)) { // avoid NPE
            return null;

        }
        // A drawable whose bitmap was recycled counts as a miss, so callers are not handed it; the
        // entry itself stays until it is evicted or replaced.
        synchronized (ICON_MAP) {
            BitmapDrawable d = null;
            SoftReference<BitmapDrawable> ref = ICON_MAP.get(url);
            if (ref != null) {
                d = ref.get();
            }
            if (d != null && d.getBitmap() != null && d.getBitmap().isRecycled()) {
                d = null;
            }
            return d;
        }
    }

    private static void loadInBackground(Context context, String url, OnIconLoadCompleteListener listener) {
        HashSet<OnIconLoadCompleteListener> listeners;
        // The check and the insert happen under one lock, so two threads asking for the same URL
        // cannot both register a request; the second just joins the first one's set. A null
        // listener is stored but skipped at callback time.
        synchronized (LISTENERS) {
            listeners = LISTENERS.get(url);
            if (listeners != null) {
                listeners.add(listener);
                return;
            }
            listeners = new HashSet<OnIconLoadCompleteListener>();
            LISTENERS.put(url, listeners);
            listeners.add(listener);
        }
        RequestInfo requestInfo = ApiRequest.getImageRequest(url);
        // The URL travels in mObject, so CACHE_LISTENER can tell which entry and which listeners a
        // result belongs to.
        requestInfo.mObject = url;
        CacheManager.getInstance(context).register(CACHE_ID_ICON, requestInfo, CACHE_LISTENER);
    }

    public static void put(String url, BitmapDrawable d) {
        if (isEmptyOrWhitespace(url) || d == null) {
            return;
        }
        SoftReference<BitmapDrawable> value = new SoftReference<BitmapDrawable>(d);
        SoftReference<BitmapDrawable> oldValue;
        synchronized (ICON_MAP) {
            oldValue = ICON_MAP.put(url, value);
        }
        // When a URL is replaced, the old drawable's callback is detached.
        if (oldValue != null) {
            entryRemoved(false, url, oldValue, value);
        }
        if (ICON_MAP.size() >= MAX_SIZE) {
            trimToSize(NORMAL_SIZE);
        }
    }

    /**
     * Evicts entries from the front of the access-ordered map until at most maxSize remain,
     * releasing the lock before each entryRemoved call. A size can never be at most -1, the value
     * clear passes, so that call runs until the map is empty.
     */
    private static void trimToSize(final int maxSize) {
        while (true) {
            String key;
            SoftReference<BitmapDrawable> value;
            synchronized (ICON_MAP) {
                if (ICON_MAP.size() <= maxSize || ICON_MAP.isEmpty()) {
                    break;
                }

                Map.Entry<String, SoftReference<BitmapDrawable>> toEvict = ICON_MAP.entrySet().iterator().next();
                key = toEvict.getKey();
                value = toEvict.getValue();
                ICON_MAP.remove(key);
            }

            entryRemoved(true, key, value, null);
        }
    }

    private static void entryRemoved(boolean evicted, String key, SoftReference<BitmapDrawable> oldValue,
            SoftReference<BitmapDrawable> newValue) {
        BitmapDrawable d = null;
        if (oldValue != null) {
            d = oldValue.get();
        }
        if (d != null) {
            // Clearing the callback keeps the dropped drawable from holding a reference to its
            // Drawable.Callback.
            d.setCallback(null);
            d = null;
        }
    }

    /**
     * For each URL that is cached, drops the entry; for one that is not, cancels any pending
     * download with CacheManager instead. In both cases the waiting listeners are discarded
     * without being called. The context is used only for uncached URLs, so it must be non-null
     * whenever a URL may be uncached.
     */
    public static void remove(Context context, String... urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (!isEmptyOrWhitespace(url)) {
                SoftReference<BitmapDrawable> ref;
                synchronized (ICON_MAP) {
                    ref = ICON_MAP.remove(url);
                }

                if (ref != null) {
                    entryRemoved(false, url, ref, null);
                } else {
                    CacheManager.getInstance(context.getApplicationContext()).unregister(CACHE_ID_ICON,
                            ApiRequest.getImageRequest(url), CACHE_LISTENER, true);
                }
                LISTENERS.remove(url);
            }
        }
    }

    /**
     * Empties the map, drops every waiting listener, then asks the VM to collect garbage. A
     * download still pending is cached by handleCallback if it succeeds, but notifies no one.
     */
    public static void clear() {
        synchronized (ICON_MAP) {
            trimToSize(-1);
            LISTENERS.clear();
            System.gc();
        }
    }

    // null counts as empty
    private static boolean isEmptyOrWhitespace(String str) {
        // Only whitespace also counts as empty: "  " gives true, while " a " gives false.
        String s = str == null ? "" : str;
        int n = s.length();
        for (int i = 0; i < n; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
