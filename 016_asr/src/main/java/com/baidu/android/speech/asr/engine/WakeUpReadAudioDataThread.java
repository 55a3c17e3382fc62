/*
 * Reads raw bytes from an audio source, converts them to 16-bit samples and pushes them into a
 * decoder object that it owns and submits to the given executor. run starts the source, then the
 * decoder, then reads 1024-byte packets until stopped, until the decoder reports the session
 * finished, or until the source runs dry. If reading ended while data was still available, one
 * more packet flagged last is sent so the decoder gets a final packet. setStop is forwarded to the
 * decoder, and isExit is true only when both threads have finished.
 */
package com.baidu.android.speech.asr.engine;

import android.content.Context;
import android.os.Bundle;

import com.baidu.android.speech.asr.audiosource.IAudioSource;
import com.baidu.android.speech.asr.util.LogUtils;
import com.baidu.android.utils.stat.AsrUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 唤醒音频数据读取线程
 * 
 */
public class WakeUpReadAudioDataThread implements Runnable, IThreadState {

    private static final String TAG = "WakeUpReadDataThread";

    private IAudioSource mAudioSource;

    private IWakeUpStatusListener mWakeUpStatusListener;

    private ThreadPoolExecutor mThreadPoolExecutor;

    private WakeUpGMMDecoderThread mWakeUpDecoderThread;

    private volatile boolean mExit = true;

    private volatile boolean mStop = false;

    /**
     * 构造方法，初始化相关参数
     * 
     * @param context
     *            android context
     * @param threadPoolExecutor
     *            thread pool executor 线程池
     * @param audioSource
     *            audio source
     * @param localSpeechRecognitionCore
     *            local speech recognition core
     * @param bundle
     *            params
     * @param wakeUpStatusListener
     *            wakeup listener
     */
    public WakeUpReadAudioDataThread(Context context,
            ThreadPoolExecutor threadPoolExecutor, IAudioSource audioSource,
            LocalSpeechRecognitionCore localSpeechRecognitionCore,
            Bundle bundle, IWakeUpStatusListener wakeUpStatusListener) {
        mAudioSource = audioSource;
        mWakeUpStatusListener = wakeUpStatusListener;
        mThreadPoolExecutor = threadPoolExecutor;
        mWakeUpDecoderThread = new WakeUpGMMDecoderThread(context,
                localSpeechRecognitionCore, wakeUpStatusListener);
        LogUtils.d(TAG, "WakeUpReadAudioDataThread this " + this);
    }

    @Override
    public boolean isExit() {
        // The decoder may still be draining queued packets after reading stops, so both flags must
        // be set before this reports exit.
        if (mExit && mWakeUpDecoderThread.isExit()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 线程是否关闭
     * 
     * @param stop
     *            true 为关闭线程，false 为线程未关闭
     */
    public synchronized void setStop(boolean stop) {
        LogUtils.d(TAG, "setStop " + stop);
        mStop = stop;
        if (mWakeUpDecoderThread != null) {
            // Forwarding stop also wakes the decoder if it is waiting on an empty queue.
            mWakeUpDecoderThread.setStop(stop);
        }
    }

    @Override
    public void run() {
        LogUtils.d(TAG, "run this " + this);
        mExit = false;
        boolean canContinueReadData = true;
        boolean isFirstPackage = true;

        boolean canStartRecording = true;
        try {
            mAudioSource.start();
        } catch (Exception e) {
            LogUtils.e(TAG, "mAudioSource: " + mAudioSource + ", e " + e);

            // On start failure error 1 is reported and the decoder is never submitted; its exit
            // flag stays at its initial true, so isExit turns true once this thread sets mExit.
            canStartRecording = false;
            if (mWakeUpStatusListener != null) {
                mWakeUpStatusListener.onError(1);
            }
        }

        if (!canStartRecording) {
            mAudioSource = null;
            mWakeUpStatusListener = null;
            mThreadPoolExecutor = null;
            mExit = true;
            return;
        }

        // The decoder is started only after the source has started.
        mThreadPoolExecutor.execute(mWakeUpDecoderThread);

        // 读音频源数据
        byte[] buffer = new byte[1024];
        InputStream ins = mAudioSource.getInputStream();
        while (!mStop) {
            // Stops reading once the decoder has ended the session.
            if (mWakeUpDecoderThread.isFinishWakeUp()) {
                LogUtils.d(TAG, "isFinishWakeUp true this " + this);
                break;
            }

            canContinueReadData = readAndSendOnePackageVoiceData(ins, buffer,
                    isFirstPackage, false);
            // Only the first read can produce the null, zero-size packet that the decoder treats
            // as an error.
            isFirstPackage = false;

            if (!canContinueReadData) {
                LogUtils.d(TAG, "canContinueReadData false");
                break;
            }
        }
        // When the loop ended on a failed read, that read already sent a last packet; otherwise
        // one more read is made with the end flag set.
        if (canContinueReadData) {
            LogUtils.d(TAG, "read last package!!!");
            canContinueReadData = readAndSendOnePackageVoiceData(ins, buffer,
                    isFirstPackage, true);
        }

        // 释放资源
        mAudioSource.stop();
        mAudioSource = null;
        mWakeUpStatusListener = null;
        mThreadPoolExecutor = null;
        try {
            ins.close();
        } catch (IOException e) {
            LogUtils.e(TAG, "e " + e);
        }
        ins = null;
        mExit = true;
        LogUtils.d(TAG, "exit thread this " + this);
    }

    /**
     * Returns false when the read yields no bytes or throws, after queuing a last packet: on the
     * first read it is null with size 0, which the decoder reports as error 1; on later reads it
     * is 512 zero samples, which the decoder decodes as a normal final packet.
     */
    private boolean readAndSendOnePackageVoiceData(InputStream ins,
            byte[] buffer, boolean isFirstPackage, boolean endFlag) {
        boolean hasVoData = true;
        try {
            int size = ins.read(buffer);
            if (size > 0) {
                short[] dataBuffer = AsrUtils.bytesToShorts(buffer, size);
                // A null conversion queues nothing but still returns true, so reading continues.
                if (dataBuffer != null) {
                    ShortDataBuffer data = new ShortDataBuffer(dataBuffer,
                            dataBuffer.length, endFlag);
                    mWakeUpDecoderThread.pushData(data);
                }
            } else {
                ShortDataBuffer data = null;
                if (isFirstPackage) {
                    data = new ShortDataBuffer(null, 0, true);
                } else {
                    // 最后为了保险加了一个长度为512的包
                    short[] dataBuffer = new short[512];
                    data = new ShortDataBuffer(dataBuffer, dataBuffer.length,
                            true);
                }
                mWakeUpDecoderThread.pushData(data);// 将空包也发到decoder中
                hasVoData = false;
            }
        } catch (IOException e) {
            ShortDataBuffer data = null;
            if (isFirstPackage) {
                data = new ShortDataBuffer(null, 0, true);
            } else {
                short[] dataBuffer = new short[512];
                data = new ShortDataBuffer(dataBuffer, dataBuffer.length, true);
            }
            mWakeUpDecoderThread.pushData(data);
            hasVoData = false;
            LogUtils.e(TAG, " e is " + e);
        }
        return hasVoData;
    }
}
