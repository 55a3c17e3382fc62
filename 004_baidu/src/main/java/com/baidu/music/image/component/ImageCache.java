package com.baidu.music.image.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.baidu.utils.FileUtil;
import com.baidu.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The two caches of ImageWorker: bitmaps in memory (a share of the heap) and PNG files in a
 * folder, both keyed by the image's URL.
 */
public class ImageCache {

    /** Where and how much to cache: the folder (a name under the app's cache folder, or a full path) and the heap share. */
    public static class ImageCacheParams {
        final File diskCacheDir;
        float memCacheSizePercent = 0.1f;

        public ImageCacheParams(Context context, String diskCacheDir) {
            diskCacheDir = diskCacheDir == null ? "images" : diskCacheDir;
            this.diskCacheDir = diskCacheDir.startsWith(File.separator) ? new File(diskCacheDir)
                    : new File(context.getCacheDir(), diskCacheDir);
        }

        /** The share of the heap for bitmaps, 0.01 to 0.8. */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("memory cache share must be 0.01 to 0.8: " + percent);
            }
            memCacheSizePercent = percent;
        }
    }

    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mDiskCacheDir;

    public ImageCache(ImageCacheParams params) {
        mDiskCacheDir = params.diskCacheDir;
        FileUtil.checkDir(mDiskCacheDir.getPath());
        int kb = Math.max(1, Math.round(params.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024));
        mMemoryCache = new LruCache<String, Bitmap>(kb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    private File file(String key) {
        return new File(mDiskCacheDir, MD5Util.encode(key) + ".png");
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public Bitmap getBitmapFromDiskCache(String key) {
        File f = file(key);
        return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
        File f = file(key);
        if (!f.exists() && FileUtil.checkDir(mDiskCacheDir.getPath())) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                f.delete();
            }
        }
    }

    /** Empties both caches. */
    public void clearCache() {
        mMemoryCache.evictAll();
        FileUtil.clearDir(mDiskCacheDir.getPath());
    }

    /** Files are written as they come, so nothing is left to write. */
    public void flush() {
    }

    /** Drops the memory cache; the files stay for the next use. */
    public void close() {
        mMemoryCache.evictAll();
    }
}
