/*
 * Downloads one URL into a local file on the thread that calls run(), and reports start, progress,
 * completion, failure and cancellation through MusicDownloadTaskListener. run() stops repeated or
 * overlapping runs. download() then sends a GET, with a Range header from the bytes already
 * written if resume() was called, and writes the body into a RandomAccessFile at offset
 * mDownloadSize. Cancellation is a volatile flag that is checked between reads. The task is marked
 * finished only when the bytes written reach the expected total.
 */
package com.baidu.music.player;

import com.baidu.music.net.HttpHelper;
import com.baidu.utils.FileUtil;
import com.baidu.utils.LogUtil;
import com.baidu.utils.TextUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MusicDownloadTask implements Runnable {

    private static final String TAG = "MusicDownloadTask";

    /**
     * Each read takes at most 10 KB.
     */
    private static final int BUFFER_SIZE = 10 * 1024;
    private static final int TIMEOUT = 60;
    /**
     * HTTP header names are case-insensitive, so "RANGE" works as the Range header.
     */
    public static final String TAG_RANGE = "RANGE";

    /**
     * Set by resume(). It makes download() send a Range header and keep the existing file instead
     * of deleting it.
     */
    private boolean mIsResume = false;

    private String mTempFile = null;

    /**
     * Length of the current response body, not of the whole song when resuming.
     */
    private long mContentSize;

    /**
     * Volatile so that cancelTask() from another thread is seen by the read loop.
     */
    protected volatile boolean mIsCanceled;
    protected boolean mIsFinished;
    protected boolean mIsRunning;

    private String mDownloadUrl;
    /**
     * Bytes written so far, which is also the file offset of the next write.
     */
    private long mDownloadSize;
    /**
     * Expected total: mDownloadSize at request time plus the response length, e.g. 3000 + 7000 =
     * 10000 on a resume.
     */
    private long mSongSize;

    protected int priority = 0;
    protected long timeStamp;
    
    
    private DefaultHttpClient mHttpClient;
    protected MusicDownloadTaskListener listener;

    public MusicDownloadTask(String url, String filename,
            MusicDownloadTaskListener listener) {
        this.mDownloadUrl = url;
        this.listener = listener;
        mTempFile = filename;
    }

    // 开始任务
    public void startTask() {
        this.mIsCanceled = false;
    }

    // 取消任务
    public boolean cancelTask() {
        // Sets the flag, deletes the file and resets the count. A later resume() then asks for
        // "bytes=0-". Always returns true.
        this.mIsCanceled = true;
        FileUtil.deleteFile(mTempFile);
        this.mDownloadSize = 0;
        return true;
    }

    public boolean isCancel() {
        return mIsCanceled;
    }

    public void setListener(MusicDownloadTaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        // The lock is on the class, so the check-and-set is atomic across all tasks. A task
        // already running or already finished returns without doing anything.
        synchronized (MusicDownloadTask.class) {
            if (this.mIsRunning || this.mIsFinished) {
                return;
            }
            this.mIsRunning = true;
        }

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        // An empty URL is reported as a failure unless the task was cancelled, in which case no
        // callback is made.
        if (TextUtil.isEmpty(mDownloadUrl)) {
            if (listener != null && !mIsCanceled) {
                listener.taskFailed(this, new Exception(" url is null "));
            }
            this.mIsRunning = false;
            return;
        }

        // Anything that escapes download(), such as an IOException from closing the file, is
        // reported as a cancellation if the flag is set and otherwise as a failure.
        try {
            this.mIsFinished = false;
            download();
        } catch (Throwable ex) {
            if (listener != null) {
                if (this.mIsCanceled) {
                    listener.taskCancelled(this, ex);
                } else {
                    listener.taskFailed(this, ex);
                }
            }
        }

        // Cleared so that an unfinished task can be run again, for example after resume().
        this.mIsRunning = false;
    }

    public boolean isFinished() {
        return this.mIsFinished;
    }

    // 恢复下载
    public void resume() {
        // Takes effect on the next run(), which continues from mDownloadSize.
        this.mIsResume = true;
        this.mIsCanceled = false;
    }

    private void download() throws Exception {

        LogUtil.v(TAG, "download() ---> begin");

        HttpGet request = new HttpGet(mDownloadUrl);
        // For example, mDownloadSize 4096 gives "bytes=4096-". taskStarted fires only for
        // downloads that start fresh.
        if (mIsResume) {
            request.setHeader(TAG_RANGE, "bytes=" + mDownloadSize + "-");
        } else if (listener != null) {
            listener.taskStarted(this);
        }

        RandomAccessFile outputStream = null;
        InputStream inputSream = null;
        try {
            mHttpClient = HttpHelper.createHttpClient(TIMEOUT, true);

            HttpResponse response = mHttpClient.execute(request);
            HttpEntity resEntity = response.getEntity();

            int statusCode = response.getStatusLine().getStatusCode();

            // 403
            if (statusCode == 403) {
                request.abort();
                if (listener != null) {
                    listener.taskFailed(this, new Throwable(
                            "get forbidden url,can't get content!!"));
                }

                this.mIsCanceled = true;

                return;
            }

            // 405
            if (statusCode == 405) {

                request.abort();

                if (listener != null) {
                    listener.taskFailed(this, new Throwable(
                            "get unvailable url,can't get content!!"));
                }

                this.mIsCanceled = true;
                return;
            }

            // Any other non-success status is reported as a failure, and the partial file is kept
            // for a later resume.
            if (statusCode != 200 && statusCode != 206) {
                request.abort();
                onError(new Exception("unexpected status " + statusCode));
                return;
            }

            // 获取文件大小
            long len = resEntity.getContentLength();
            // An unknown (-1) or zero length is reported as a failure.
            if (len <= 0) {
                request.abort();
                onError(new Exception("unknown content length"));
                return;
            }

            // A 200 reply to a range request carries the whole file, so it is written from the start.
            if (mIsResume && statusCode == 200) {
                mDownloadSize = 0;
            }

            mContentSize = len;
            mSongSize = mDownloadSize + mContentSize;

            inputSream = response.getEntity().getContent();

            File f = new File(mTempFile);
            // A fresh download drops any old file. A resume keeps the bytes already on disk.
            if (f.exists() && !mIsResume) {
                f.delete();
            }

            outputStream = new RandomAccessFile(mTempFile, "rw");
            if (!mIsResume) {
                // A fresh download preallocates the file to the full content length.
                if (outputStream != null) {
                    outputStream.setLength(mContentSize);
                }
            }

            byte[] buf = new byte[BUFFER_SIZE];
            synchronized (this) {
                // Ends at end of stream, when cancelled, or once the bytes written exceed
                // mSongSize. Only end of stream reports taskCompleted.
                while ((this.mIsCanceled == false)
                        && ((this.mSongSize) >= this.mDownloadSize)) {
                    int size = inputSream.read(buf);
                    if (size >= 0) {
                        // Seeking to mDownloadSize makes each write land right after the data
                        // already in the file, including data from before a resume.
                        outputStream.seek(mDownloadSize);
                        outputStream.write(buf, 0, size);
                        mDownloadSize += size;

                        if (listener != null) {
                            listener.taskProgress(this, this.mDownloadSize,
                                    this.mSongSize);
                        }

                    } else {
                        if (listener != null) {
                            listener.taskCompleted(this, null);
                        }
                        break;
                    }
                }
            }

        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            request.abort();
            onError(ex);
        } catch (IOException ex) {
            ex.printStackTrace();
            request.abort();
            onError(ex);
        } catch (Exception ioex) {
            ioex.printStackTrace();
            request.abort();
            onError(ioex);
        } finally {

            // An IOException from close() propagates out of download() into run()'s catch block.
            if (outputStream != null) {
                outputStream.close();
            }

            try {
                if (inputSream != null) {
                    inputSream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // For example, 10000 of 10000 bytes marks the task finished. mSongSize 0, when no
            // length was ever read, leaves it unfinished.
            if (this.mSongSize > 0 && mDownloadSize >= this.mSongSize) {
                this.mIsFinished = true;
            }

            // Covers cancelTask() as well as the 403 and 405 cases: the partial file is removed
            // and the next request starts at byte 0.
            if (isCancel()) {
                FileUtil.deleteFile(mTempFile);
                mDownloadSize = 0;
            }
        }

        LogUtil.v(TAG, "download() ---> end");
    }

    private void onError(Throwable ex) {
        if (listener != null) {
            listener.taskFailed(this, ex);
        }
    }

    /**
     * Callbacks run on the thread that executes run(), inside download()'s lock on this task
     * during the read loop.
     */
    public interface MusicDownloadTaskListener {
        public abstract void taskStarted(final MusicDownloadTask task);

        public abstract void taskProgress(final MusicDownloadTask task,
                long downloadSize, long totalSize);

        public abstract void taskCompleted(final MusicDownloadTask task,
                Object result);

        public abstract void taskFailed(final MusicDownloadTask task, Throwable ex);

        public abstract void taskCancelled(final MusicDownloadTask task,
                Object result);
    }

}
