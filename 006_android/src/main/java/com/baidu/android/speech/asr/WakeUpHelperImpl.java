/*
 * Runs keyword wake-up listening one task at a time. startListening checks the audio source and
 * state, replaces a null params with an empty Bundle, and builds a WakeUpReadAudioDataThread with
 * a WakeUpHandler. The task runs on a pool that in practice keeps two threads. WakeUpHandler turns
 * errors and detected words into SREvents pushed to a dedicated event thread. The volatile working
 * flag alone decides whether a new start is refused. It is set on start and cleared only by an
 * error, cancel or destroy, never by a wake-up.
 */
package com.baidu.android.speech.asr;

import android.content.Context;
import android.os.Bundle;

import com.baidu.android.speech.asr.engine.LocalSpeechRecognitionCore;
import com.baidu.android.speech.asr.core.RecognitionData;
import com.baidu.android.speech.asr.engine.IThreadState;
import com.baidu.android.speech.asr.engine.SREvent;
import com.baidu.android.speech.asr.engine.IWakeUpStatusListener;
import com.baidu.android.speech.asr.engine.WakeUpEventTrigger;
import com.baidu.android.speech.asr.engine.WakeUpReadAudioDataThread;
import com.baidu.android.speech.asr.core.DataCallback;
import com.baidu.android.speech.asr.audiosource.IAudioSource;
import com.baidu.android.speech.asr.util.AsrLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 关键词唤醒帮助类
 */
public final class WakeUpHelperImpl
{
    /**
     * Keyword wake-up helper. Like the recognizer, it runs one WakeUpReadAudioDataThread at a time
     * and posts every callback to its own event thread.
     */
    private static final String TAG = "WakeUpHelperImpl";
    private Context context; // 上下文
    private LocalSpeechRecognitionCore recognitionCore; // 语音管理
    private WakeUpEventTrigger eventThread; // 事件转发
    private ThreadPoolExecutor executor; // 线程池
    private WakeUpReadAudioDataThread task; // 语音任务
    /**
     * Unlike the recognizer, the busy check reads only this flag, not whether the previous task
     * has exited.
     */
    private volatile boolean working = false; // 是否在工作中

    /**
     * 关键词唤醒
     *
     * @param context AndroidContext
     */
    public WakeUpHelperImpl(Context context)
    {
        this.context = context;

        // 语音管理
        recognitionCore = new LocalSpeechRecognitionCore(context);

        // 事件转发线程
        eventThread = new WakeUpEventTrigger();
        eventThread.start();

        // 线程池
        BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
        // Same pool shape as the recognizer: the unbounded queue keeps it at its two core threads.
        executor = new ThreadPoolExecutor(2, 4, 1500, TimeUnit.MILLISECONDS, taskQueue);
    }

    /**
     * 开始唤醒监听
     *
     * @param params      唤醒的参数
     */
    public final synchronized void startListening(IAudioSource audioSource, IWakeUpListener listener, Bundle params)
    {
        // Checks run in order, and each failure reports one code to the listener if present: audio
        // source (1), context or core missing (2), busy (3).
        AsrLog.d(TAG, "startListening mWorking " + working);

        // 检查语音源
        if (audioSource == null)
        {
            if (listener != null)
            {
                // 未指定语音源
                listener.onError(1);
            }
            return;
        }

        // 检查环境
        if (context == null || recognitionCore == null)
        {
            // 未启动语音识别
            if (listener != null)
            {
                listener.onError(2);
            }
            return;
        }

        // 检查工作状态
        if (working)
        {
            // 正在执行任务
            if (listener != null)
            {
             listener.onError(3);
            }
            return;
        }

        if (params == null)
        {
            // A null params is replaced rather than rejected, so the task always receives a
            // Bundle.
            params = new Bundle();
        }

        // 正式开始
        WakeUpDataHandler dataCallback = new WakeUpDataHandler(listener);
        WakeUpHandler wakeUpCallback = new WakeUpHandler(listener);
        // The task takes only the wake-up handler. setSession follows because the handler needs
        // the finished task as its session.
        task = new WakeUpReadAudioDataThread(context, executor, audioSource, recognitionCore, params, wakeUpCallback);
        dataCallback.setSession(task);
        wakeUpCallback.setSession(task);

        executor.execute(task);
        working = true;
    }

    /**
     * 取消识别
     */
    public final synchronized void cancel()
    {
        AsrLog.d(TAG, "cancel");

        if (task != null)
        {
            // Holds the monitor while polling isExit in 50 ms steps, so other synchronized calls
            // wait. working is cleared only after the task has exited.
            task.setStop(true);

            while (!task.isExit())
            {
                try
                {
                    Thread.sleep(50);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            task = null;
            AsrLog.d(TAG, "finish cancel");
        }
        working = false;
    }

    /**
     * 释放资源
     */
    public final synchronized void destroy()
    {
        AsrLog.d(TAG, "destroy ");

        if (task != null)
        {
            task.setStop(true);

            while (!task.isExit())
            {
                try
                {
                    Thread.sleep(50);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            task = null;
        }


        // The task is stopped first, then the event thread, core and executor are released.
        if (eventThread != null)
        {
            eventThread.setStop(true);
            eventThread = null;
        }

        if (recognitionCore != null)
        {
            recognitionCore.destroy();
            recognitionCore = null;
        }

        if (executor != null)
        {
            executor.shutdown();
            executor = null;
        }

        // Clearing context makes any later startListening with an audio source fail with code 2.
        context = null;
        working = false;
    }

    public final class WakeUpDataHandler implements DataCallback
    {
        private IThreadState session; // 会话
        private IWakeUpListener listener; // 回调

        public WakeUpDataHandler(IWakeUpListener listener)
        {
            this.listener = listener;
        }

        public void setSession(IThreadState session)
        {
            this.session = session;
        }

        @Override
        public void onData(RecognitionData data)
        {
            if (eventThread != null)
            {
                // Wraps the data in an event of type 3; nothing is pushed once eventThread is
                // null.
                SREvent msg = new SREvent(3, data, session, listener);
                eventThread.pushEvent(msg);
            }
        }
    }

    public final class WakeUpHandler implements IWakeUpStatusListener
    {
        private IThreadState session;
        private IWakeUpListener listener;

        public WakeUpHandler(IWakeUpListener listener)
        {
            this.listener = listener;
        }

        public void setSession(IThreadState session)
        {
            this.session = session;
        }

        @Override
        public void onError(int errorType)
        {
            AsrLog.d(TAG, "onError ");

            if (eventThread != null)
            {
                SREvent msg = new SREvent(SREvent.EV_WAKEUP_ERROR, errorType, session, listener);
                eventThread.pushEvent(msg);
            }
            // Clearing working here is what lets startListening run again after a failed session.
            working = false;
        }

        @Override
        public void onWakeUp(String word)
        {
            AsrLog.d(TAG, "onWakeUp ");

            if (eventThread != null)
            {
                // A detected word is posted but working stays set, so another start is refused
                // until cancel, an error or destroy.
                SREvent msg = new SREvent(SREvent.EV_WAKEUP_DONE, word, session, listener);
                eventThread.pushEvent(msg);
            }
        }
    }

}
