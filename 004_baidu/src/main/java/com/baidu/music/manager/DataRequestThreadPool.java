/*
 * Lazily creates one shared DataRequestThreadPool and offers static submit and stop calls that
 * forward to it, so callers can queue Job objects without holding a reference to the pool.
 */
package com.baidu.music.manager;

/**
 * 请求数据线程池
 *
 */
public class DataRequestThreadPool extends ThreadPool {

    protected static final String TAG = "DataRequestThreadPool";

    /**
     * Volatile, so a thread taking the unlocked fast path in getInstance sees a fully constructed
     * instance.
     */
    private static volatile DataRequestThreadPool instance;

    private DataRequestThreadPool() {
        super(1 + 2, 7 + 1, 0, 8);
    }
    /**
     * 获取Instance
     * @return
     */
    public static DataRequestThreadPool getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (DataRequestThreadPool.class) {
            if (instance == null) {
                instance = new DataRequestThreadPool();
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
