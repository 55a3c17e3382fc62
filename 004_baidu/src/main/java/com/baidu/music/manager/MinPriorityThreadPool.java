/*
 * Holds one lazily created pool that the whole process shares. Its single worker thread runs at
 * Thread.MIN_PRIORITY, so jobs given to submit run one after another in queue order. stop purges
 * and shuts down that shared pool.
 */
package com.baidu.music.manager;

public class MinPriorityThreadPool extends ThreadPool {
    protected static final String TAG = "MinPriorityThreadPool";
    private static volatile MinPriorityThreadPool instance;
    private static final int MAX_THREAD_COUNT = 1;// control the execution order

    /**
     * Singleton Mode
     */
    private MinPriorityThreadPool() {
        super(MAX_THREAD_COUNT, MAX_THREAD_COUNT, 0, Thread.MIN_PRIORITY);
    }

    /**
     * The volatile field plus the locked recheck make sure that concurrent first calls build
     * exactly one pool.
     */
    public static MinPriorityThreadPool getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (MinPriorityThreadPool.class) {
            if (instance == null) {
                instance = new MinPriorityThreadPool();
            }
        }
        return instance;
    }

    public static void submit(Job job) {
        getInstance().put(job);
    }

    public static void stop() {
        getInstance().shutdown();
    }

}
