package com.baidu.music.manager;

/**
 * The default pool of jobs: a Job runs here unless another pool takes it.
 */
public class JobManager extends ThreadPool {

    private static volatile JobManager instance;

    private JobManager() {
        super(2, 4, 0, Thread.NORM_PRIORITY);
    }

    public static JobManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (JobManager.class) {
            if (instance == null) {
                instance = new JobManager();
            }
        }
        return instance;
    }

    public static void submit(final Job job) {
        getInstance().put(job);
    }
}
