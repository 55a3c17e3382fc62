package com.baidu.music.image.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews off the main thread: from the memory cache at once, else from the
 * disk cache or processBitmap on a worker, showing the loading image meanwhile. A view given a
 * new image drops its older request.
 */
public abstract class ImageWorker {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<ImageView, Task> TASKS = new WeakHashMap<ImageView, Task>();

    protected final Context mContext;
    private ImageCache mImageCache;
    private Bitmap mLoadingBitmap;
    private boolean mFadeInBitmap = true;
    private volatile boolean mExitTasksEarly;
    private final Object mPauseLock = new Object();
    private boolean mPauseWork;

    protected ImageWorker(Context context) {
        mContext = context;
    }

    /** Makes the image of data (a URL, ...) on a worker thread; null when it cannot. */
    protected abstract Bitmap processBitmap(Object data);

    public void addImageCache(ImageCache.ImageCacheParams params) {
        mImageCache = new ImageCache(params);
    }

    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    /** While true, the end of the work waits (a list being flung). */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseLock) {
            mPauseWork = pauseWork;
            if (!pauseWork) {
                mPauseLock.notifyAll();
            }
        }
    }

    /** While true, work still to be done ends without an image (the screen is closing). */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    public void loadImage(Object data, ImageView imageView) {
        if (data == null || imageView == null) {
            return;
        }
        cancelWork(imageView);
        Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(String.valueOf(data));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        if (mLoadingBitmap != null) {
            imageView.setImageBitmap(mLoadingBitmap);
        }
        Task task = new Task(data, imageView);
        synchronized (TASKS) {
            TASKS.put(imageView, task);
        }
        EXECUTOR.execute(task);
    }

    /** Drops the request the view is waiting for, if any. */
    public static void cancelWork(ImageView imageView) {
        synchronized (TASKS) {
            Task task = TASKS.remove(imageView);
            if (task != null) {
                task.mCancelled = true;
            }
        }
    }

    public void clearCache() {
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
    }

    public void flushCache() {
        if (mImageCache != null) {
            mImageCache.flush();
        }
    }

    public void closeCache() {
        if (mImageCache != null) {
            mImageCache.close();
        }
    }

    private final class Task implements Runnable {
        final Object mData;
        final ImageView mView;
        volatile boolean mCancelled;

        Task(Object data, ImageView view) {
            mData = data;
            mView = view;
        }

        @Override
        public void run() {
            synchronized (mPauseLock) {
                while (mPauseWork && !mCancelled) {
                    try {
                        mPauseLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            if (mCancelled || mExitTasksEarly) {
                synchronized (TASKS) {
                    if (TASKS.get(mView) == this) {
                        TASKS.remove(mView);
                    }
                }
                return;
            }
            String key = String.valueOf(mData);
            Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromDiskCache(key);
            if (bitmap == null) {
                bitmap = processBitmap(mData);
            }
            if (bitmap != null && mImageCache != null) {
                mImageCache.addBitmapToCache(key, bitmap);
            }
            final Bitmap result = bitmap;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (TASKS) {
                        if (mCancelled || TASKS.get(mView) != Task.this) {
                            return;
                        }
                        TASKS.remove(mView);
                    }
                    if (result != null && !mExitTasksEarly) {
                        setImage(mView, result);
                    }
                }
            });
        }
    }

    private void setImage(ImageView view, Bitmap bitmap) {
        if (!mFadeInBitmap) {
            view.setImageBitmap(bitmap);
            return;
        }
        TransitionDrawable fade = new TransitionDrawable(new Drawable[] {
                new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(mContext.getResources(), bitmap)});
        view.setImageDrawable(fade);
        fade.startTransition(200);
    }
}
