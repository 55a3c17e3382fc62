/*
 * Keeps one lazily built pool for database work, reached through static submit and stop; stop
 * calls getInstance first, so stopping before any submit still builds the pool.
 */
package com.baidu.music.manager;

/**
 * 数据库线程池，处理与数据库相关的操作
 *
 */
public class DatabaseThreadPool extends ThreadPool {

    private static final int MAX_THREAD_COUNT = 8;

    private static volatile DatabaseThreadPool instance;

    private DatabaseThreadPool() {
        super(1 + 1, 7 + 1, 0, 3);
    }

    public static DatabaseThreadPool getInstance() {
        if (instance != null) {
            return instance;
        }

        // The second null check runs under the class lock, so two racing threads cannot each build
        // a pool.
        synchronized (DatabaseThreadPool.class) {
            if (instance == null) {
                instance = new DatabaseThreadPool();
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
