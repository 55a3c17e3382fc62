package com.baidu.android.account.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.android.account.cache.exception.CacheException;
import com.baidu.android.account.cache.impl.DataTranslatorImpl;
import com.baidu.android.account.cache.impl.UrlTranslatorImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Schedules cache requests: each registered request runs as a DownloadTask on the ThreadManager
 * pool, and its listener is called back on the main thread unless it was unregistered first.
 */
public class CacheManager {

    private static CacheManager sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<CacheFutureTask> mTasks = new ArrayList<CacheFutureTask>();
    private IUrlTranslator mUrlTranslator = new UrlTranslatorImpl();
    private IDataTranslator mDataTranslator = new DataTranslatorImpl();

    private CacheManager(Context context) {
        mContext = context;
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CacheManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public IUrlTranslator getUrlTranslator() {
        return mUrlTranslator;
    }

    public void setUrlTranslator(IUrlTranslator urlTranslator) {
        mUrlTranslator = urlTranslator;
    }

    IDataTranslator getDataTranslator() {
        return mDataTranslator;
    }

    public void setDataTranslator(IDataTranslator dataTranslator) {
        mDataTranslator = dataTranslator;
    }

    public void register(int token, RequestInfo requestInfo, OnCacheListener listener) {
        CacheFutureTask task = new CacheFutureTask(
                new DownloadTask(mContext, this, token, requestInfo, listener), null);
        synchronized (mTasks) {
            mTasks.add(task);
        }
        ThreadManager.exec(task);
    }

    /** Drops every request of the listener; they run on but report nothing. */
    public void unregister(OnCacheListener listener) {
        remove(null, null, listener, false);
    }

    /** Drops the listener's request with this token and info, cancelling it when asked. */
    public void unregister(int token, RequestInfo requestInfo, OnCacheListener listener, boolean cancel) {
        remove(token, requestInfo, listener, cancel);
    }

    private void remove(Integer token, RequestInfo requestInfo, OnCacheListener listener, boolean cancel) {
        synchronized (mTasks) {
            for (Iterator<CacheFutureTask> it = mTasks.iterator(); it.hasNext();) {
                CacheFutureTask task = it.next();
                DownloadTask dl = task.getTask();
                if (dl.mListener == listener && (token == null || dl.mToken == token)
                        && (requestInfo == null || requestInfo.equals(dl.mTaskInfo))) {
                    it.remove();
                    if (cancel) {
                        task.cancel(true);
                    }
                }
            }
        }
    }

    /** Called by a finished DownloadTask: reports on the main thread if it is still registered. */
    void deliver(final DownloadTask dl, final Object result, final CacheException error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean registered = false;
                synchronized (mTasks) {
                    for (Iterator<CacheFutureTask> it = mTasks.iterator(); it.hasNext();) {
                        if (it.next().getTask() == dl) {
                            it.remove();
                            registered = true;
                        }
                    }
                }
                if (!registered || dl.mListener == null) {
                    return;
                }
                if (error == null) {
                    dl.mListener.onCacheSuccess(dl.mToken, dl.mTaskInfo, result);
                } else {
                    dl.mListener.onCacheFailed(dl.mToken, dl.mTaskInfo, error);
                }
            }
        });
    }
}
