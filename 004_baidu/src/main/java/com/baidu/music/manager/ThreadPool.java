package com.baidu.music.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.utils.LogUtil;

import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool, the thread is not auto recycled, you should release it
 * manually.<br>
 * </br> This pool can just be controlled by this JobManager.
 *
 */
public abstract class ThreadPool {
    protected static final String TAG = "ThreadPool";
    private ThreadPoolExecutor mPool;
    // to track tasks, because remove() is not work for tasks, so we have to
    // cancel it manually.
    private WeakHashMap<Job, Future<?>> mThreads = new WeakHashMap<Job, Future<?>>();
    /**
     * Unbounded, so tasks beyond the core threads wait here and maxThreadCount never adds threads.
     */
    private LinkedBlockingQueue<Runnable> mBlockQueue = new LinkedBlockingQueue<Runnable>();

    private ThreadPool() {

    }

    public ThreadPool(int coreThreadCount, int maxThreadCount, long keepAliveTime, final int threadPriority) {
        // keepAliveTime is in seconds and only applies to threads above the core count.
        mPool = new ThreadPoolExecutor(coreThreadCount, maxThreadCount, keepAliveTime, TimeUnit.SECONDS, mBlockQueue,
                new ThreadFactory() {

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r);
                        t.setPriority(threadPriority);
                        return t;
                    }
                }, new RejectedExecutionHandler() {
                    // when the task is rejected, just remove this task out.
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        // With an unbounded queue this in practice only happens after shutdown;
                        // the task is dropped without an exception.
                        executor.remove(r);
                    }
                });
    }

    private static final int MSG_TIMEOUT = 1;
    /**
     * handler for all jobs, run on UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    Job job = (Job) msg.obj;
                    if (job != null) {
                        if (!job.isFinish()) {
                            LogUtil.d(TAG, job.getName() + " time out!");
                            job.onTimeOut();
                        }
                        // The timeout message is never withdrawn, so it fires for every job; for a
                        // job that already finished only the cancelled flag is set, as its pool is
                        // already null.
                        job.cancel();
                    }
                    break;
            }
        };

    };

    void put(Job job) {
        if (job == null) {
            return;
        }
        LogUtil.d(TAG, "Put " + job.getName() + " into thread pool!");
        // add a time control, the job should be removed if time out.
        int time = job.getMaxTime();
        // The delay counts from put(), including time spent queued: a 30 s job waiting 25 s behind
        // another on a single-thread pool has only 5 s left to run.
        if (time > 0) {
            Message msg = mHandler.obtainMessage(MSG_TIMEOUT, job);
            mHandler.sendMessageDelayed(msg, job.getMaxTime());
        }

        Future<?> future = mPool.submit(job.getRunnable());
        // Set after submit so that cancel() and the finish callback unregister from this pool.
        job.setThreadPool(this);// tell the job who manager it

        mThreads.put(job, future);
    }

    void remove(Job job) {
        if (job == null) {
            return;
        }
        // first cancel job, second remove the runnable
        Future<?> future = mThreads.remove(job);
        if (future != null) {
            // Interrupts the thread if run() is executing; a still-queued task is marked cancelled
            // and skipped when dequeued.
            future.cancel(true);
        }
        mPool.remove(job.getRunnable());
        job.setThreadPool(null);
    }

    void purge() {
        // Queued tasks are dropped first so none can start, then the running ones are interrupted
        // below.
        mPool.purge();
        mBlockQueue.clear();

        if (!mThreads.isEmpty()) {
            Set<Job> jobSet = mThreads.keySet();
            Future<?> future = null;
            // remove all tasks
            for (Job job : jobSet) {
                future = mThreads.get(job);
                LogUtil.d(TAG, "Purge thread pool, " + job.getName() + " removed!");
                if (future != null) {
                    future.cancel(true);
                }
            }
            // The jobs keep their pool reference; a later cancel() on them calls remove(), which
            // finds no entry.
            mThreads.clear();
        }
    }

    /**
     * Terminate the thread pool, do not use it any more. After shutdown, you
     * can't use it any more.
     */
    public void shutdown() {
        // Purging first is needed because shutdown() alone would still run every queued task.
        purge();
        mPool.shutdown();
    }

}
