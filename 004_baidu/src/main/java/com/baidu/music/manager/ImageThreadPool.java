/*
 * Holds the single lazily created pool that ImageManager hands its image-loading jobs to; static
 * submit queues a Job, and stop shuts the shared pool down.
 */
package com.baidu.music.manager;

/**
 * 图片线程池，处理从本地和网络加载图片任务
 *
 */
public class ImageThreadPool extends ThreadPool {

    protected static final String TAG = "ImageThreadPool";

    private static final int MAX_THREAD_COUNT = 8;

    private static volatile ImageThreadPool instance;

    private ImageThreadPool() {
        super(1 + 1, MAX_THREAD_COUNT, 0, 1);
    }

    /**
     * 懒汉模式，双重检查
     */
    public static ImageThreadPool getInstance() {
        if (instance != null) {
            return instance;
        }

        // Checked again inside the lock, because another thread may have created the pool between
        // the first check and taking the lock.
        synchronized (ImageThreadPool.class) {
            if (instance == null) {
                instance = new ImageThreadPool();
            }
        }
        return instance;
    }


    public static void submit(final Job job) {
        getInstance().put(job);
    }

    public static void stop() {
        getInstance().shutdown();
    }

}
