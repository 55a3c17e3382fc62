/*
 * Consumes queued audio sample buffers on its own thread and feeds them to the local recognition
 * core's wake-up decoder, reporting matched wake words and errors through the listener. Another
 * thread calls pushData to add buffers; the queue is guarded by this object's monitor, and
 * pushData and setStop both notify so a waiting run loop wakes up. run first initializes the core
 * with the wake words read in the constructor, then decodes buffers until stopped or until an
 * empty buffer arrives, and finally drops its references. isExit reports whether run has finished,
 * and isFinishWakeUp tells the producer to stop sending.
 */
package com.baidu.android.speech.asr.engine;

import android.content.Context;
import android.util.Log;

import com.baidu.android.speech.asr.util.LogUtils;
import com.baidu.android.utils.stat.AsrUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * wakeup gmm runtime decoder thread
 * 
 */
public class WakeUpGMMDecoderThread implements Runnable {

    private static final String TAG = "WakeUpGMMDecoderThread";

    private Context mContext;

    /**
     * Starts true so the object reads as exited before run begins; run clears it first and sets it
     * again on each way out.
     */
    private volatile boolean mExit = true;

    private volatile boolean mStop = false;

    private LocalSpeechRecognitionCore mLocalSpeechRecognitionCore;

    private IWakeUpStatusListener mWakeUpStatusListener;

    private List<String> mWakeUpWords;

    /**
     * Set only by run, when init fails or a null or empty buffer arrives; the reading thread polls
     * it, and wakeUpDecode ignores results once it is set.
     */
    private volatile boolean mFinishWakeUp = false;

    /**
     * FIFO of pending buffers; every access happens while holding this object's monitor.
     */
    private List<ShortDataBuffer> mDataQueue = new LinkedList<ShortDataBuffer>();

    /**
     * 构造方法，初始化相关参数
     * 
     * @param context
     *            android context
     * @param localSpeechRecognitionCore
     *            local speech recognition core class
     * @param wakeUpStatusListener
     *            wakeup listener
     */
    public WakeUpGMMDecoderThread(Context context,
            LocalSpeechRecognitionCore localSpeechRecognitionCore,
            IWakeUpStatusListener wakeUpStatusListener) {
        mContext = context;
        mLocalSpeechRecognitionCore = localSpeechRecognitionCore;
        mWakeUpStatusListener = wakeUpStatusListener;
        mWakeUpWords = AsrUtils.readWakeupWords(context);
    }

    /**
     * 判断线程是否退出
     * 
     * @return true 退出，false 未退出
     */
    public boolean isExit() {
        return mExit;
    }

    /**
     * 判断唤醒是否结束
     * 
     * @return true 结束，false 未结束
     */
    public boolean isFinishWakeUp() {
        return mFinishWakeUp;
    }

    /**
     * 添加数据到数据队列中
     * 
     * @param data
     *            ShortDataBuffer类型的数据
     */
    public synchronized void pushData(ShortDataBuffer data) {
        mDataQueue.add(data);
        // Wakes run if it is blocked in wait on an empty queue.
        notify();
    }

    /**
     * 设置线程是否停止
     * 
     * @param stop
     *            true 停止，false 不停止
     */
    public synchronized void setStop(boolean stop) {
        LogUtils.d(TAG, "setStop " + stop);
        mStop = stop;
        // Wakes a waiting run so it re-checks mStop and can leave its loop.
        notify();
    }

    @Override
    public void run() {
        LogUtils.d(TAG, "run this " + this);
        mExit = false;
        int retCode = mLocalSpeechRecognitionCore.init(mWakeUpWords, true,
                null);

        // Any non-zero init result ends the thread before any buffer is decoded.
        if (retCode != 0) {
            if (mWakeUpStatusListener != null) {
                // Init code 2 is reported as error 5; every other non-zero code is reported as
                // error 4.
                if (retCode == 2) {
                    mWakeUpStatusListener.onError(5);
                } else {
                    mWakeUpStatusListener.onError(4);
                }
            }
            LogUtils.d(TAG, "ERROR_AUTHORIZATION this " + this);
            mFinishWakeUp = true;
            shutdown();
            mExit = true;
            return;
        }

        while (!mStop) {
            ShortDataBuffer data = null;
            synchronized (this) {
                if (mDataQueue.size() > 0) {
                    data = mDataQueue.get(0);
                    mDataQueue.remove(0);
                }
            }
            if (data == null) {
                synchronized (this) {
                    try {
                        // Checking stop and emptiness again under the same lock as wait means a
                        // push or stop that arrived between the two synchronized blocks is not
                        // missed.
                        if (!mStop && mDataQueue.isEmpty()) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                        LogUtils.e(TAG, "e " + e);
                    }
                }
            } else {
                // A null or zero-size buffer is reported as error 1 and ends the session; the
                // reader sends such a packet when its very first read yields no data.
                if (data.buffer != null && data.size > 0) {
                    // 解码
                    boolean hasFinalResult = wakeUpDecode(data.buffer,
                            data.size, data.isLast, 8);
                    if (hasFinalResult) {
                        break;
                    }
                } else {
                    if (mWakeUpStatusListener != null) {
                        mWakeUpStatusListener.onError(1);
                    }
                    mFinishWakeUp = true;
                    break;
                }
            }
        }
        // 释放资源
        shutdown();
        mExit = true;
        LogUtils.d(TAG, "exit thread this " + this);
    }

    /**
     * 解码方法
     * 
     * @param buffer
     *            数据
     * @param size
     *            数据长度
     * @param isLast
     *            是否为最后一个包
     * @param beamSize
     *            指定 Recognize 函数每次的最大结果数
     * @return 是否有返回值
     */
    public boolean wakeUpDecode(short[] buffer, int size, boolean isLast,
            int beamSize) {

        RecognitionResultData resultData = mLocalSpeechRecognitionCore
                .wakeUpDecode(buffer, size, isLast, beamSize);

        if (!mFinishWakeUp && resultData != null
                && resultData.results != null) {

            if (mWakeUpStatusListener != null) {
                for (int i = 0; i < resultData.results.size(); i++) {
                    String value = resultData.results.get(i);
                    String wakeWord = AsrUtils.findFirstContained(value,
                            mWakeUpWords);
                    if (wakeWord != null) {
                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                            Log.d(TAG, "onWakeUp" + ",mDataQueue size:"
                                    + mDataQueue.size());
                        }
                        // onWakeUp fires only for a match found in a packet flagged last, which
                        // also clears the queue. A match in an earlier packet instead flags the
                        // oldest queued packet as last, or queues a one-sample last packet, so
                        // that a later decode can report it.
                        if (isLast) {
                            synchronized (this) {
                                mDataQueue.clear();
                            }
                            // 唤醒回调
                            if (mWakeUpStatusListener != null) {
                                mWakeUpStatusListener.onWakeUp(wakeWord);
                            }
                            return false;
                        } else {
                            synchronized (this) {
                                if (mDataQueue.size() > 0) {
                                    mDataQueue.get(0).isLast = true;
                                } else {
                                    // pushData takes the monitor already held here, which Java's
                                    // reentrant locks allow.
                                    pushData(new ShortDataBuffer(new short[1],
                                            1, true));
                                }
                            }
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 释放资源并停止解码线程
     */
    private void shutdown() {
        // After shutdown the references are null, so this object cannot run again.
        mContext = null;
        mLocalSpeechRecognitionCore = null;
        mWakeUpStatusListener = null;
        synchronized (this) {
            mDataQueue.clear();
        }
    }
}
