/*
 * Provides one lazily created pool whose submit purges the pool before putting each new Job; stop
 * shuts that shared pool down.
 */
package com.baidu.music.manager;

/**
 * 立即在后台执行的任务，不必等待
 *
 */
public class InstantThreadPool extends ThreadPool {

    protected static final String TAG = "InstantThreadPool";

    private static volatile InstantThreadPool instance;

    private InstantThreadPool() {
        super(1, 1, 0, 5);
    }

    /**
     * 懒汉模式，双重检查
     */
    public static InstantThreadPool getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (InstantThreadPool.class) {
            if (instance == null) {
                instance = new InstantThreadPool();
            }

        }
        return instance;
    }

    /**
     * getInstance is called twice, but once the instance exists both calls return it, so purge and
     * put act on the same pool.
     */
    public static void submit(final Job job) {
        getInstance().purge();//清除线程队列中的任务，因为这个线程池只是立马执行事务，不需要保存上一次的任务
        getInstance().put(job);
    }

    public static void stop() {
        getInstance().shutdown();
    }

}
