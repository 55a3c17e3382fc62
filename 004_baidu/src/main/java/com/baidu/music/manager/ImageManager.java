/*
 * Loads images by URL for views or callbacks and caches them in memory and on disk. A static
 * render or request call goes through setImage, which keys the request, stores a callback in the
 * static callbacks map and submits a Job to ImageThreadPool. The Job's load checks the in-memory
 * LRU cache of soft references, then the disk file, then downloads. It posts the result to the
 * static handler, which hands it to the stored callback and removes that callback. init must run
 * first, since every static entry returns at once while instance is null.
 */
package com.baidu.music.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.java.LruCache2;
import com.baidu.music.R;
import com.baidu.music.net.MIMEException;
import com.baidu.music.net.NetClient;
import com.baidu.utils.FileUtil;
import com.baidu.utils.ImageUtil;
import com.baidu.utils.LogUtil;
import com.baidu.utils.MD5Util;
import com.baidu.utils.OutOfMemoryHandler;
import com.baidu.utils.TextUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 为图像加载、缓存、更新等提供统一的接口操作类；
 *
 */
public class ImageManager {

    //LOG tag
    private static final String TAG = "ImageManager";
    
    private static final String SEPARATOR = "-";
    
    private static final String URL = "url";

    private static final String IMAGE = "image";

    private static final String IMAGE_DIGEST = "image_digest";
    
    public static final String POSTFIX_JPG = ".jpg";

    public static final String POSTFIX_PNG = ".png";
    
    /** 默认的文件目录 */
    private static String CACHE_DIR;
    
    /**
     * The broadcast action OutOfMemoryBroadcastReceiver listens for in order to trim the memory
     * cache.
     */
    public static final String ACTION_OOM_OCCURRED = "com.baidu.travel.OOM_OCCURRED";
    
    private static volatile ImageManager instance;

    private Context mContext;
    
    //文件后缀
    private String mPostfix = POSTFIX_JPG;

    //文件路径
    private static String sCacheDir;

    //最大占用空间，默认50M
    private static long sMaxSpaceSize = 50 * 1024 * 1024;
    
    /**
     * Maps each request key from setImage to its callback; handler removes an entry after
     * delivering it. A value is never null, because setImage substitutes getCallback when no
     * callback is given.
     */
    protected static ConcurrentHashMap<String, IImageLoadCallback> callbacks = new ConcurrentHashMap<String, IImageLoadCallback>();
    
    /**
     * Private, so the instance only comes into being through init; OutOfMemoryHandler receives the
     * context before the instance is built.
     */
    private static ImageManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        OutOfMemoryHandler.setContext(context);
        synchronized (ImageManager.class) {
            if (instance == null) {
                instance = new ImageManager(context);
            }
        }
        return instance;
    }
    
    /**
     * 注意：该方法的执行会重新计算sCacheDir目录的大小
     */
    public static void setCacheDir(final String path) {
        sCacheDir = path;
        // validate runs against the new directory at once and trims it to sMaxSpaceSize if it
        // already exceeds that limit.
        validate();
    }

    /**
     * 设置外部存储的最大容量，注意：该方法的执行会重新计算sCacheDir目录的内存
     */
    public static void setMaxSpaceSize(final long size) {
        sMaxSpaceSize = size;
        validate();
    }

    /**
     * getInstance runs first, so its constructor has already set the default sCacheDir. The
     * shorter overloads read sCacheDir before this call, and on the first call it is still null,
     * so the default survives only if TextUtil.isEmpty treats that value as empty.
     */
    public static void init(Context context, final String postfix, final String cacheDir, final long maxSpaceSize) {
        getInstance(context);
        if (instance == null) return;
        instance.mPostfix = postfix;
        if (!TextUtil.isEmpty(cacheDir)) {
            sCacheDir = cacheDir;
        }
        // maxSpaceSize is applied as given; the short overloads pass the current limit back in,
        // which is 50 MB (52,428,800 bytes) unless it has been changed.
        sMaxSpaceSize = maxSpaceSize;
        validate();
    }

    public static void init(Context context, final String postfix, final long maxSpaceSize) {
        init(context, postfix, sCacheDir, maxSpaceSize);
    }

    public static void init(Context context, final String postfix) {
        init(context, postfix, sCacheDir, sMaxSpaceSize);
    }

    public static void init(Context context) {
        init(context, POSTFIX_JPG, sCacheDir, sMaxSpaceSize);
    }

    private static void validate() {
        LogUtil.d(TAG, "validate()");
        boolean available = FileUtil.checkDir(sCacheDir);
        if (!available) {
            return;
        }
        long dirLength = FileUtil.getDirLength(sCacheDir);//总共目录大小
        int removeCount = 0;
        LogUtil.d(TAG, "dir length of " + sCacheDir + " is : " + dirLength);
        // Only the excess is requested for removal: a 60 MB directory under the 50 MB default asks
        // removeOldFiles to free 10 MB.
        if (dirLength > sMaxSpaceSize) {
            removeCount = FileUtil.removeOldFiles(sCacheDir, dirLength - sMaxSpaceSize);
        }
        LogUtil.d(TAG, "number of files removed : " + removeCount);
    }

    private ImageManager(Context context) {
        mContext = context;
        // CACHE_DIR is the fixed fallback under the app's files directory; getFilePath uses it for
        // random names when sCacheDir is unusable.
        CACHE_DIR = context.getFilesDir().getAbsolutePath() + "/baidu/music_sdk/cache";
        sCacheDir = CACHE_DIR;
        // The receiver registered here is unregistered only by clear, so finish must be called to
        // drop it.
        registerOutOfMemoryBroadcastReceiver();
    }

    /**
     * 设置图像，如果从本地已存在，则直接读取本地磁盘文件并转成Image对象，否则从网络下载之后，再转成Image对象，可以注册监听，在子线程中完成操作
     *
     * @param url
     *            图片URL
     * @param iv
     *            图片视图对象
     * @param width
     *            目标宽
     * @param height
     *            目标高
     * @param corner
     *            圆角
     * @param crop
     *            是否剪切
     * @param sizeChange
     *            尺寸是否改变
     */
    public static void render(final String url, final ImageView iv, final int width, final int height,
            final int corner, final boolean crop, final boolean sizeChange) {
        // Before init, instance is null and the call is silently dropped.
        if (instance == null) return;
        instance.setImage(url, null, iv, null, width, height, corner, crop, sizeChange);
    }

    public static void render(final String url, final ListView lv, final ImageView iv, final int width, final int height,
            final int corner, final boolean crop, final boolean sizeChange) {
        if (instance == null) return;
        instance.setImage(url, lv, iv, null, width, height, corner, crop, sizeChange);
    }

    public static void request(final String url, final IImageLoadCallback callback, final int width, final int height,
            final int corner, final boolean crop, final boolean sizeChange) {
        if (instance == null) return;
        instance.setImage(url, null, null, callback, width, height, corner, crop, sizeChange);
    }
    
    public static void render(final String url, final ImageView iv, final int width, final int height,
            final int corner, final boolean crop, final boolean sizeChange, final int defaultImageResId) {
        if (instance == null) return;
        if (iv != null) {
            // The placeholder is shown at once, and the loaded image replaces it when the job
            // delivers.
            iv.setImageResource(defaultImageResId);
        }
        instance.setImage(url, null, iv, null, width, height, corner, crop, sizeChange);
    }

    public static void render(final String url, final ListView lv, final ImageView iv, final int width, final int height,
            final int corner, final boolean crop, final boolean sizeChange, final int defaultImageResId) {
        if (instance == null) return;
        if (iv != null) {
            iv.setImageResource(defaultImageResId);
        }
        instance.setImage(url, lv, iv, null, width, height, corner, crop, sizeChange);
    }

    public static void request(final String url, final IImageLoadCallback callback, final int width, final int height,
            final int corner, final boolean crop, final boolean sizeChange, final int defaultImageResId) {
        if (instance == null) return;
        instance.setImage(url, null, null, callback, width, height, corner, crop, sizeChange);
    }
    
    public void clear() {
        // Both branches unregister the receiver; evictAll runs only when the cache holds entries.
        if (mCache == null || mCache.isEmpty()) {
            unRegisterOutOfMemoryBroadcastReceiver();
            return;
        }
        LogUtil.d(TAG, mCache.toString());
        mCache.evictAll();
        unRegisterOutOfMemoryBroadcastReceiver();
    }
    
    /**
     * The instance is kept after finish, so later render calls still run, but without the
     * out-of-memory receiver.
     */
    public static void finish() {
        if (instance == null) return;
        instance.clear();
    }
    
    //the cache 
    protected LruCache2 <String, SoftReference<Image>> mCache =
        new LruCache2 <String, SoftReference<Image>> (30, 10) {
            // Evicted entries get recycle, which clears the bitmap only if no view still counts
            // the Image; otherwise the last release clears it. A soft reference the garbage
            // collector has already cleared is skipped.
            @Override
            public  void recycleEldestEntry(SoftReference<Image> ref) {
                if (ref == null) return;
                Image image = ref.get();
                if (image == null) return;
                LogUtil.d(TAG, "remove from cache digest : " + image.getDigest());
                image.recycle();
            }
        };
        
    //设置图像
    private void setImage(final String url, final ListView lv, final ImageView iv, final IImageLoadCallback callback,
            final int width, final int height, final int corner, final boolean crop, final boolean sizeChange) {
        if ((iv == null && callback == null) || TextUtil.isEmpty(url)) {
            return;
        }
        //如果传入url为null，或iv与callback都为null，则忽略
        final String digest = getDigest(url, width, height, corner, crop, sizeChange);
        // The timestamp and a random suffix make every request key distinct, so two requests for
        // the same image and size never overwrite each other's callback.
        final String digestWithTime = digest + Long.toString(System.currentTimeMillis()) + UUID.randomUUID().toString();
        //设置ImageView对应的tag为digest值，之后回调时再判断一次，防止错乱
        if (iv != null) {
            // The ListView callback later finds this view by the same key, so a row re-tagged by a
            // newer request is not found and the older result is not drawn there.
            iv.setTag(digestWithTime);
        }
        // With no callback given, the default renders into the ListView when one is passed,
        // looking the row up by key; otherwise it renders straight into iv.
        callbacks.put(digestWithTime, callback == null ? getCallback(lv == null ? iv : lv, digestWithTime) : callback);
        final Job job = new Job() {

            public void run() {
                // Runs on an ImageThreadPool thread, so disk reads and downloads stay off the
                // caller's thread; the result crosses back through handler.
                final Image image = load(url, width, height, corner, crop, sizeChange);
                onImageLoad(image);
            }

            @Override
            public int getMaxTime() {
                return 10000;
            }

            // On timeout a null image is posted; the default callback ignores it, and handler
            // still removes the callback entry.
            @Override
            public void onTimeOut() {
                onImageLoad(null);
            }
            
            //图片加载回调方法
            private void onImageLoad(Image image) {
                if (image != null) {
                    LogUtil.d("Job", "onImageLoad image " + image + " loaded, digest : " + image.getDigest());
                }
                // The url, the request key and the Image travel in the message Bundle, with the
                // Image stored as a Parcelable.
                final Message msg = handler.obtainMessage();
                final Bundle b = msg.getData();
                b.putString(URL, url);
                b.putString(IMAGE_DIGEST, digestWithTime);
                b.putParcelable(IMAGE, image);
                handler.sendMessage(msg);
            }

        };
        ImageThreadPool.submit(job);
    }

    //清除缓存
    public void clearCache() {
        // Deletes the disk cache only; the memory cache is left as it is.
        FileUtil.clearDir(sCacheDir);
    }

    //获取摘要
    private String getDigest(final String url, final int width, final int height, final int corner,
            final boolean crop, final boolean sizeChange) {
        //GUID生成方式：url-widht-height-corner-crop-sizeChange
        if (TextUtil.isEmpty(url)) {
            return null;
        }
        // Example: url u with 100, 100, 0, false, true gives the key u-100-100-0-false-true, which
        // MD5Util.encode turns into the digest; any differing option yields a different digest.
        String key = "";
        key += url + SEPARATOR + String.valueOf(width) + SEPARATOR + String.valueOf(height);
        key += SEPARATOR + String.valueOf(corner) + SEPARATOR + String.valueOf(crop) + SEPARATOR + String.valueOf(sizeChange);
        return MD5Util.encode(key);
    }
    
    //消息处理器，在JOB的方法中设置图片，在IImageLoadCallback监听中回调通知图片加载完成
    static protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String url = b.getString(URL);
            String digest = b.getString(IMAGE_DIGEST);
            Image image = b.getParcelable(IMAGE);
            // The lookup uses the unique request key, so each message reaches only its own
            // request's callback; the entry is removed even when no callback was found.
            IImageLoadCallback callback = callbacks.get(digest);
            if (callback != null) {
                callback.onLoad(url, image);
            }
            callbacks.remove(digest);
        }

    };

    //获取当前ImageView视图的回调实例
    //返回的回调实例对应的digest就像一把锁，这把锁兼有应答的功能
    //一方面功能是避免当前digest对应的图像已经被其他digest对应的图像给冲掉了
    //另一方面是避免重复更新UI，先调用release方法，使得不需要更新的ImageView退出不必要的加载
    protected IImageLoadCallback getCallback(final View view, final String tag) {
        // The returned callback keeps the view and the key: for an ImageView it renders directly,
        // and for a ListView it searches for the row that carries the key at delivery time.
        return new IImageLoadCallback() {
            public void onLoad(final String url, final Image image) {
                if (view == null || image == null) {//如果UI视图为空或digest对应的图像为空
                    return;
                }
                if (view instanceof ImageView) {
                    final ImageView iv = (ImageView) view;
                    // renderTo counts this view on the Image and releases the Image the view
                    // showed before.
                    image.renderTo(iv, R.id.img_tag);
                }
                if (view instanceof ListView) {
                    final ListView lv = (ListView) view;
                    image.renderToListView(lv, tag, R.id.img_tag);
                }
            }
        };
    }

    /**
     * 图片加载接口，完成加载后，会调用相应回调方法，如果没有监听在其中，则需要在其他监听中手动调用
     */
    static public interface IImageLoadCallback {
        public void onLoad(final String url, final Image image);
    }

    //从网络或本地加载
    private Image load(final String url, final int width, final int height, int corner,
            final boolean crop, final boolean sizeChange) {
        // 如果URL为null，则返回null
        if (TextUtil.isEmpty(url)) {
            return null;
        }
        // 如果参数为0，则赋值为对应的参数
        final int widthTmp = width == 0 ? height : width;
        // Example: width 0 and height 120 give 120 by 120; if both are 0, they stay 0 by 0.
        final int heightTmp = height == 0 ? width: height;

        // This digest is recomputed with zero sizes replaced, so it can differ from the digest
        // prefix in setImage's request key; only this one keys the cache.
        final String digest = getDigest(url, widthTmp, heightTmp, corner, crop, sizeChange);

        //从内存中加载图像
        SoftReference<Image> ref = mCache.get(digest);

        Image image = null;

        if (ref != null) {
            //如果引用不为空，则获取Image对象
            image = ref.get();
        }
        if (image == null) {
            LogUtil.d(TAG, "image not found in cache : " + digest);
        }
        if (image != null) {
            LogUtil.d(TAG, "load from memory : " + digest);
            LogUtil.d(TAG, "mImages.size() : " + mCache.size());
            //如果已回收，则从内存中移除
            if (!image.isRecycled()) {
                return image;
            }
            // A recycled Image is dropped from the cache, so the bitmap is rebuilt from disk or
            // the network below.
            mCache.remove(digest);
            LogUtil.d(TAG, "img recycled! digest: " + digest);
        }

        Bitmap bitmap = null;

        // Checked before the download, so when the cache directory is unusable the downloaded file
        // is deleted once it has been decoded.
        boolean available = FileUtil.checkDir(sCacheDir);

        //从文件中加载图像
        final String filepath = getFilePath(url);
        // Decoding from the file first means a disk hit skips the network; a null result falls
        // through to the download.
        bitmap = ImageUtil.revise(filepath, widthTmp, heightTmp, corner, crop, sizeChange);
        if (bitmap != null) {
            LogUtil.d(TAG, "load from file : " + digest + " filepath : " + filepath);
        }

        //如果从文件中加载不成功，则从网络中加载图像
        if (bitmap == null) {
            // Any exception from the download or the decoding is logged and swallowed, leaving
            // bitmap null, so load returns null.
            try {
                LogUtil.d(TAG, "load from net : " + digest);
                download(url, filepath);
                bitmap = ImageUtil.revise(filepath, widthTmp, heightTmp, corner, crop, sizeChange);
                if (!available) {//如果缓存目录不可用，则删除文件
                    FileUtil.deleteFile(filepath);
                }
            } catch (Exception e) {
                LogUtil.d(TAG, "load() Exception : " + e.getMessage());
            }
        }

        if (bitmap == null) {//如果还是空则返回null
            return null;
        }

        // The Image carries the digest, which put needs as its cache key.
        image = Image.create(bitmap, digest);

        put(image);

        return image;
    }

    //将Image对象添加到缓存中
    private void put(final Image image) {
        // An Image without a digest, such as one made by Image.revise, is never cached.
        if (image == null || mCache == null || TextUtil.isEmpty(image.getDigest())) {
            return;
        }
        LogUtil.d(TAG, "put into cache digest : " + image.getDigest());
        mCache.put(image.getDigest(), new SoftReference<Image>(image));
    }

    //图片下载，在工作线程中调用
    private String download(final String url, final String filepath) throws MalformedURLException, IOException {

        if (TextUtil.isEmpty(url)) {
            return null;
        }
        InputStream is = null;
        try {
            is = NetClient.getStreamFromUrl(mContext, url, IMAGE);
        } catch (MIMEException e) {
            e.printStackTrace();
        }
        return FileUtil.writeToFile(is, filepath);

    }

    //获取当前图片要存储的文件路径
    //缓存目录不可用时，使用随机文件名
    private String getFilePath(final String url) {
        boolean available = FileUtil.checkDir(sCacheDir);
        // The file name derives from the URL alone, not from the size options, so every size
        // variant of one URL shares a downloaded file and is decoded from it.
        String filepath = sCacheDir + File.separator + ImageUtil.getImageNameFromUrl(url, mPostfix) + mPostfix;
        if (!available) {
            // A random name without the postfix is never produced twice, so such a file is never
            // found again; load deletes it after decoding.
            filepath =  CACHE_DIR + File.separator + UUID.randomUUID();
        }
        return filepath;
    }
    
  //用于内存不足时的广播接收器
    class OutOfMemoryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            LogUtil.d(TAG, "OutOfMemoryBroadcastReceiver :onReceive");
            // Only the memory cache is trimmed; disk files stay.
            if (mCache != null ) {
                mCache.trim();//内存不足则清理缓存
            }
        }
    }
    
    private OutOfMemoryBroadcastReceiver mOutOfMemoryBroadcastReceiver;
    
    private void registerOutOfMemoryBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(ACTION_OOM_OCCURRED);
        mOutOfMemoryBroadcastReceiver = new OutOfMemoryBroadcastReceiver();
        // The action is the app's own, so on API 33+ the receiver is registered as not exported.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mOutOfMemoryBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mOutOfMemoryBroadcastReceiver, filter);
        }
        LogUtil.d(TAG, "registerOutOfMemoryBroadcastReceiver ");
    }
    
    private void unRegisterOutOfMemoryBroadcastReceiver() {
        // The null check and reset let clear run more than once without unregistering twice.
        if (mOutOfMemoryBroadcastReceiver != null) {
            mContext.unregisterReceiver(mOutOfMemoryBroadcastReceiver);
            mOutOfMemoryBroadcastReceiver = null;
        }
        LogUtil.d(TAG, "unRegisterOutOfMemoryBroadcastReceiver ");
    }

}
