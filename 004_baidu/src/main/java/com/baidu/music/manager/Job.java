package com.baidu.music.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.utils.LogUtil;

/**
 * A unit of work run on a ThreadPool: run() executes on a pool thread, then onPostRun() runs on
 * the main thread through one handler shared by all jobs.
 */
public abstract class Job {
    protected static final String TAG = "Job";
    private static int count = 0;

    /**
     * The default name comes from a counter shared by all jobs, so the first three jobs created
     * are Job-0, Job-1 and Job-2.
     */
    private String mName = "Job-" + (count++);
    private ThreadPool mThreadPool = JobManager.getInstance(); // the thread pool for running this job
    private boolean mFinished; // run finished
    private volatile boolean mCanceled; // has been canceled
    /**
     * In milliseconds, 30 * 1000 = 30 seconds; a value of 0 or less makes put() schedule no
     * timeout.
     */
    private int mMaxTime = 30 * 1000; // max time for this job
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            Job.this.run();
            // Set before MSG_FINISHED is posted, so onPostRun() already sees isFinish() as true.
            mFinished = true;
            mHandler.sendMessage(mHandler.obtainMessage(MSG_FINISHED, Job.this));
            LogUtil.d(TAG, mName + " finished, bye!");
            if (mThreadPool != null) {
                // Unregistering sets mThreadPool to null, so a later cancel(), start() or
                // finalize() no longer touches the pool.
                mThreadPool.remove(Job.this);
            }
        }

    };

    private static final int MSG_FINISHED = 1;
    /**
     * handler for all jobs, run on UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISHED:
                    Job job = (Job) msg.obj;
                    // Posted whenever run() returns, even if cancel() was called meanwhile; check
                    // isCanceled() here if that matters.
                    job.onPostRun();
                    break;
            }
        };
    };

    /**
     * override this method to run your job.
     */
    protected abstract void run();

    /**
     * Cancel this job manually.
     */
    public void cancel() {
        if (mThreadPool != null) {
            mThreadPool.remove(this);
        }
        // The flag does not stop run(); only the interrupt from Future.cancel(true) reaches it, so
        // long jobs should poll isCanceled().
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * Start this job. Always call this method after finish set all thing for
     * this job, like name, max time, etc.
     */
    public void start() {
        // After the job finishes or is cancelled its pool is null, so calling start() again does
        // nothing.
        if (mThreadPool == null) {
            return;
        }
        mThreadPool.put(this);
    }

    public int getMaxTime() {
        return mMaxTime;
    }

    public void setMaxTime(int maxTime) {
        mMaxTime = maxTime;
    }

    protected Runnable getRunnable() {
        return mRunnable;
    }

    public boolean isFinish() {
        return mFinished;
    }

    /**
     * On Time out, before the job is cancelled, override this method to do
     * something if necessary;
     */
    public void onTimeOut() {

    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    protected final void setThreadPool(ThreadPool pool) {
        mThreadPool = pool;
    }

    /**
     * override this method to do some thing after job finished, like show
     * result to user.
     */
    protected void onPostRun() {

    }

    @Override
    protected void finalize() throws Throwable {
        if (mThreadPool != null) {
            mThreadPool.remove(this);
        }
        super.finalize();
    }

}
