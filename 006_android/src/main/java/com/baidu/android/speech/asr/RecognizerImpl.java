/*
 * Runs local speech recognition for one caller at a time. startListening checks the language pack,
 * audio source, params and scenario list, then builds five callback handlers. It creates a
 * ReadAudioDataThread with four of those handlers and runs it on a small thread pool. Each handler
 * wraps a task callback in an SREvent carrying the task as session plus the caller's listener, and
 * pushes it to the shared event thread. The volatile working flag, together with task.isExit(),
 * decides whether a new start is refused. ResultsHandler parses result bundles into
 * RecognitionResult lists and records outcomes in the result database opened by the constructor.
 */
package com.baidu.android.speech.asr;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.android.speech.asr.stat.RecognitionResultDb;
import com.baidu.android.speech.asr.core.DataCallback;
import com.baidu.android.speech.asr.engine.RecognitionEventTrigger;
import com.baidu.android.speech.asr.engine.LocalSpeechRecognitionCore;
import com.baidu.android.speech.asr.core.RecognitionData;
import com.baidu.android.speech.asr.engine.IThreadState;
import com.baidu.android.speech.asr.engine.ReadAudioDataThread;
import com.baidu.android.speech.asr.engine.ResManager;
import com.baidu.android.speech.asr.engine.SREvent;
import com.baidu.android.speech.asr.engine.IRecognitionResultListener;
import com.baidu.android.speech.asr.engine.IVadListener;
import com.baidu.android.speech.asr.engine.IEngineStauts;
import com.baidu.android.speech.asr.engine.ISoundLevelListener;
import com.baidu.android.speech.asr.audiosource.IAudioSource;
import com.baidu.android.speech.asr.languagepack.LanguagePack;
import com.baidu.android.speech.asr.languagepack.LanguagePackManager;
import com.baidu.android.speech.asr.slotdata.ISlotDataSource;
import com.baidu.android.speech.asr.util.AsrLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs one local recognition at a time. Every task callback is wrapped in an SREvent and
 * posted to eventThread instead of being delivered on the task's own thread.
 */
public final class RecognizerImpl
{
    private static final String TAG = "RecognizerImpl";
    private Context context; // 上下文
    private ResManager slotManager; // 资源管理
    private LocalSpeechRecognitionCore recognitionCore; // 语音管理
    private RecognitionEventTrigger eventThread; // 事件转发
    private ThreadPoolExecutor executor; // 线程池
    private ReadAudioDataThread task; // 语音任务
    /**
     * Set true just before the task is submitted. Cleared by stopListening, cancel, destroy, a
     * final result and either error handler, so it can drop to false while the task is still
     * running.
     */
    private volatile boolean working = false; // 是否在工作中
    private RecognitionResultDb logger; // 日志记录
    /**
     * Params of the latest accepted start. ResultsHandler reads enable_long_speech and
     * is_voice_calculator from this field when each callback arrives; the handlers do not keep
     * their own copy.
     */
    private Bundle params;

    /**
     * 语音识别
     *
     * @param context    AndroidContext
     * @param slotDatas2 额外槽位源数据
     */
    public RecognizerImpl(Context context, List<ISlotDataSource> slotDatas2)
    {
        this.context = context;

        // 资源管理
        slotManager = new ResManager(context);
        slotManager.setSlotData(slotDatas2);

        // 语音管理
        recognitionCore = new LocalSpeechRecognitionCore(context);
        // recognitionCore reads its slot data through this ResManager, so slot sources and the
        // resource info set later reach every recognition.
        recognitionCore.setResManager(slotManager);

        // 事件转发线程
        eventThread = new RecognitionEventTrigger();
        // Started once here and stopped only by destroy, so one event thread serves every
        // recognition this instance runs.
        eventThread.start();

        // 线程池
        BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
        // With an unbounded LinkedBlockingQueue the pool never grows past its 2 core threads,
        // because ThreadPoolExecutor adds extra threads only when the queue refuses a task. The
        // maximum of 4 and the 1500 ms keep-alive therefore never take effect.
        executor = new ThreadPoolExecutor(2, 4, 1500, TimeUnit.MILLISECONDS, taskQueue);

        logger = new RecognitionResultDb(context);
        // Stays open for the object's lifetime and is closed in destroy; the error and result
        // handlers write outcome rows to it.
        logger.open();
    }

    /**
     * 设置槽位前缀
     *
     * @param slotNamePrefix 槽位前缀名
     */

    public final void setSlotNamePrefix(String slotNamePrefix)
    {
        // 槽位配置info
        ResManager.NavData info = new ResManager.NavData(slotNamePrefix + ":c_a",
                slotNamePrefix + ":c_b",
                slotNamePrefix + ":c_c");
        // Builds three slot names by appending fixed suffixes to the prefix, e.g. prefix "nav"
        // gives nav:c_a, nav:c_b and nav:c_c. The result replaces the navigation data on the
        // ResManager that recognitionCore reads from.
        slotManager.setNavigationData(info);
    }

    /**
     * 开始语音识别
     *
     * @param params      语音识别的参数
     */
    public final synchronized void startListening(IAudioSource audioSource, IRecognitionListener listener, Bundle params)
    {
        // Checks run in a fixed order, and the first failure reports one code to the listener (if
        // any) and returns without changing state. The order is: language pack (8), audio source
        // (1), core or params (2), scenario array (2), busy (4).
        AsrLog.d(TAG, "startListening");

        // 检查是否有语言包
        if (params != null && TextUtils.isEmpty(params.getString("com.baidu.easr.RECOG_RES_PATH")))
        {
            // 未指定资源路径，按语言查找语言包
            String lang = params.getString("android.speech.extra.LANGUAGE");
            // A missing or empty language falls back to the simplified-Chinese tag, so the pack
            // lookup always has a key.
            if (TextUtils.isEmpty(lang))
            {
                lang = "cmn-Hans-CN"; // 默认简体中文
            }
            // Reached only when params is non-null and names no resource path; with an explicit
            // path no pack lookup happens at all.
            LanguagePack pack = LanguagePackManager.getInstance(context).getPack(lang);

            // A missing pack and a pack without a path are treated alike. This check comes before
            // the audio-source check, so a missing pack reports 8 even when audioSource is null.
            if (pack == null || pack.getPath() == null)
            {
                // 缺少语言包
                if (listener != null)
                {
                    listener.onError(8);
                }
                return;
            }
        }

        // 源
        if (audioSource == null)
        {
            if (listener != null)
            {
                listener.onError(1);
            }
            return;
        }

        // 检查环境
        if (recognitionCore == null || params == null)
        {
            // 未初始化语音管理类
            if (listener != null)
            {
                listener.onError(2);
            }
            return;
        }

        // 场景检查
        int[] scenarios = params.getIntArray("scenario");
        // Params is known to be non-null here. A null or zero-length scenario array gets the same
        // code as a missing core.
        if (scenarios == null || scenarios.length == 0)
        {
            // 没有场景，返回失败
            if (listener != null)
            {
                listener.onError(2);
            }
            return;
        }

        // 检查工作状态
        if (working || (task != null && !task.isExit()))
        {
            // 正在执行任务
            if (listener != null)
            {
                // Busy means working is still set or the previous task has not exited.
                // stopListening clears working without waiting, so a restart right after it still
                // lands here until the old task reports isExit.
                listener.onError(4);
            }
            return;
        }

        // Stored only after every check passes, so a rejected call leaves the previous params in
        // place.
        this.params = params;

        // 正式开始
        RecognitionDataHandler dataCallback = new RecognitionDataHandler(listener);
        VolumeHandler volumeCallback = new VolumeHandler(listener);
        ReadyHandler stateCallback = new ReadyHandler(listener);
        SpeechStateHandler speechStateCallback = new SpeechStateHandler(listener);
        ResultsHandler outputCallback = new ResultsHandler(listener);
        // The task takes the volume, ready, speech-state and results handlers. Each handler needs
        // the finished task as its session, so the setSession calls must follow this construction.
        task = new ReadAudioDataThread(executor, audioSource, recognitionCore, params, volumeCallback, stateCallback, speechStateCallback, outputCallback);
        dataCallback.setSession(task);
        volumeCallback.setSession(task);
        stateCallback.setSession(task);
        speechStateCallback.setSession(task);
        outputCallback.setSession(task);

        // Raised before submission while still holding the monitor, so no concurrent start can
        // pass the busy check in between.
        working = true;
        executor.execute(task);
    }

    /**
     * 停止语音识别
     */
    public final synchronized void stopListening()
    {
        // Asks the task to stop reading and returns at once. The task reference is kept, so
        // startListening keeps refusing until that task exits.
        AsrLog.d(TAG, "stopListening");

        if (task != null)
        {
            task.stopReading();
        }
        working = false;
    }

    /**
     * 取消识别
     */
    public final synchronized void cancel()
    {
        // Sets the stop flag and polls isExit every 50 ms while holding this object's monitor, so
        // startListening, stopListening and destroy wait until the task exits. An interrupt is
        // printed and the polling continues.
        AsrLog.d(TAG, "cancel");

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

            // Dropping the reference lets the next startListening pass the busy check, since
            // working is cleared just below.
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
        // Stops the task and waits for it the same way cancel does before releasing anything, so
        // the core and executor are not torn down while the task still holds them. Each member is
        // then released and nulled, so a second destroy only logs.
        AsrLog.d(TAG, "destroy");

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


        if (eventThread != null)
        {
            eventThread.setStop(true);
            // Once this is null, every handler drops later callbacks, since each one pushes only
            // while eventThread is non-null.
            eventThread = null;
        }

        if (recognitionCore != null)
        {
            recognitionCore.destroy();
            recognitionCore = null;
        }

        if (slotManager != null)
        {
            slotManager.destroy();
            slotManager = null;
        }

        if (executor != null)
        {
            // shutdown lets queued work finish but accepts nothing new. After destroy,
            // startListening fails at the latest on its core check with code 2, before reaching
            // the executor.
            executor.shutdown();
            executor = null;
        }

        if (logger != null)
        {
            logger.close();
            logger = null;
        }

        working = false;
    }



    /**
     * 语音回调
     */
    public final class RecognitionDataHandler implements DataCallback
    {
        private IThreadState session;
        private IRecognitionListener listener;

        public RecognitionDataHandler(IRecognitionListener listener)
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
                // Wraps the data in an event of type 108 along with the session and listener;
                // nothing is pushed after destroy has cleared eventThread.
                SREvent msg = new SREvent(108, data, session, listener);
                eventThread.pushEvent(msg);
            }
        }
    }

    /**
     * 音量状态回调
     */
    public final class VolumeHandler implements ISoundLevelListener
    {
        private IThreadState session;
        private IRecognitionListener listener;

        public VolumeHandler(IRecognitionListener listener)
        {
            this.listener = listener;
        }

        public void setSession(IThreadState session)
        {
            this.session = session;
        }

        @Override
        public void soundLevelChanged(int volume)
        {
            if (eventThread != null)
            {
                // Each volume reading becomes its own event; no throttling or merging happens
                // here.
                SREvent msg = new SREvent(SREvent.EV_RECOGNITION_SOUND_LEVEL, volume, session, listener);
                eventThread.pushEvent(msg);
            }
        }
    }

    /**
     * 语音状态回调
     */
    public final class ReadyHandler implements IEngineStauts
    {
        private IThreadState session;
        private IRecognitionListener listener;

        public ReadyHandler(IRecognitionListener listener)
        {
            this.listener = listener;
        }

        public void setSession(IThreadState session)
        {
            this.session = session;
        }

        @Override
        public void onEngineReady()
        {
            if (eventThread != null)
            {
                SREvent msg = new SREvent(SREvent.EV_RECOGNITION_SPEECH_READY, session, listener);
                eventThread.pushEvent(msg);
            }
        }

        @Override
        public void onError(int errorType)
        {
            if (eventThread != null)
            {
                // The engine's own errorType is posted unchanged.
                SREvent msg = new SREvent(SREvent.EV_RECOGNITION_ERROR, errorType, session, listener);
                eventThread.pushEvent(msg);
            }

            // Logs the error code with zero command fields and empty text. Clearing working allows
            // a new start once the task has also exited.
            logger.addRecogResult(System.currentTimeMillis(), errorType, 0, 0, "");
            working = false;
        }
    }

    /**
     * 语音开始/结束状态回调
     */
    public final class SpeechStateHandler implements IVadListener
    {
        private IThreadState session;
        private IRecognitionListener listener;

        public SpeechStateHandler(IRecognitionListener listener)
        {
            this.listener = listener;
        }

        public void setSession(IThreadState session)
        {
            this.session = session;
        }

        @Override
        public void onSpeechStart()
        {
            if (eventThread != null)
            {
                SREvent msg = new SREvent(SREvent.EV_RECOGNITION_SPEECH_START, session, listener);
                eventThread.pushEvent(msg);
            }
        }

        @Override
        public void onSpeechEnd()
        {
            if (eventThread != null)
            {
                SREvent msg = new SREvent(SREvent.EV_RECOGNITION_SPEECH_END, session, listener);
                eventThread.pushEvent(msg);
            }
        }

        @Override
        public void onError(int errorType)
        {
            if (eventThread != null)
            {
                // Speech-state errors are always posted and logged as code 3, whatever errorType
                // was passed in.
                SREvent msg = new SREvent(SREvent.EV_RECOGNITION_ERROR, 3, session, listener);
                eventThread.pushEvent(msg);
            }

            logger.addRecogResult(System.currentTimeMillis(), 3, 0, 0, "");
            working = false;
        }
    }

    /**
     * 回调处理类
     */
    public final class ResultsHandler implements IRecognitionResultListener
    {
        private IThreadState session;
        private IRecognitionListener listener;

        public ResultsHandler(IRecognitionListener listener)
        {
            this.listener = listener;
        }

        public void setSession(IThreadState session)
        {
            this.session = session;
        }

        @Override
        public void onResults(Bundle resultsBundle)
        {
            // Long and normal speech both post their results. With long speech, an empty result
            // list posts nothing and logs nothing.
            boolean isLongSpeech = params.getBoolean("enable_long_speech", false);

            if (eventThread != null)
            {
                // Final results use needParseOriginal = true. A negative first score then drops
                // the whole bundle, and only entries with cmdId >= 0 are kept.
                List<RecognitionResult> results = parseResults(resultsBundle, true);

                if (results.size() > 0)
                {
                    // 可能识别了语音
                    SREvent msg = new SREvent(SREvent.EV_RECOGNITION_RESULT, results, session, listener);
                    eventThread.pushEvent(msg);

                    // Only the first result is logged: cmdId / 100 as one field and the full cmdId
                    // as the next, e.g. cmdId 1203 logs 12 and 1203.
                    logger.addRecogResult(System.currentTimeMillis(), 0, results.get(0).cmdId / 100, results.get(0).cmdId, results.get(0).originalResult);
                } else
                {
                    if (!isLongSpeech)
                    {
                        // 无结果
                        SREvent msg = new SREvent(SREvent.EV_RECOGNITION_ERROR, 6, session, listener);
                        eventThread.pushEvent(msg);

                        logger.addRecogResult(System.currentTimeMillis(), 6, 0, 0, "");
                    }
                }
            }

            // Cleared on every final callback, including an empty long-speech one that posts
            // nothing.
            working = false;
        }

        @Override
        public void onPartialResults(Bundle resultsBundle)
        {
            if (eventThread != null)
            {
                // Partial results keep entries that have text even when cmdId is negative. They
                // are neither logged nor clear working.
                List<RecognitionResult> results = parseResults(resultsBundle, false);

                if (results.size() > 0)
                {
                    // 可能识别了语音
                    SREvent msg = new SREvent(SREvent.EV_RECOGNITION_PARTIAL_RESULT, results, session, listener);
                    eventThread.pushEvent(msg);
                }
            }
        }

        @Override
        public void onError(int errorType)
        {
            // The engine reports its errors through ReadyHandler; the decoder sends results only.
        }

        /**
         * 解析数据
         */
        private List<RecognitionResult> parseResults(Bundle resultsBundle, boolean needParseOriginal)
        {
            // 结果集
            List<RecognitionResult> list = new ArrayList<RecognitionResult>();

            if (resultsBundle != null)
            {
                float[] scores = resultsBundle.getFloatArray("confidence_scores");
                // Voice-calculator mode skips the negative-score guard. Otherwise a final bundle
                // whose first score is below 0 yields an empty list, e.g. scores {-0.2, 0.9}
                // discards both entries.
                boolean isVoiceAlculator = params.getBoolean("is_voice_calculator", false);
                if (!isVoiceAlculator)
                {
                    // 不是语音计算，
                    if (needParseOriginal && scores != null && scores.length > 0 && scores[0] < 0)
                    {
                        // 负数直接丢弃
                        AsrLog.d(TAG, "parse scores[0]: " + scores[0]);
                        return list;
                    }

                }

                ArrayList<String> strings = resultsBundle.getStringArrayList("results_recognition"); // 识别的字符串集合
                if (strings != null)
                {
                    for (int i = 0; i < strings.size(); i++)
                    {
                        String item = strings.get(i);
                        AsrLog.d(TAG, "parsing: " + item);

                        if (item != null)
                        {
                            // The regex split drops trailing empty pieces, e.g. "12 a,b sil hello
                            // sil" gives ["12 a,b ", " hello "]. An item containing no sil stays a
                            // single piece and is skipped below.
                            String[] items = item.split("sil"); // 使用sil分割结果
                            AsrLog.d(TAG, "items.length: " + items.length);

                            if (items.length > 1)
                            {
                                RecognitionResult result = new RecognitionResult();
                                // Scores pair with strings by index; when the score array is
                                // shorter, the result keeps its default confidence.
                                if (scores != null && i < scores.length)
                                {
                                    result.confidenceScore = scores[i];
                                }

                                // 解析语义
                                parseSemantic(items[0].trim(), result);

                                // 解析原义
                                parseOriginalResult(items, 1, result);

                                // Tracing the example above gives cmdId 12, slots [a, b] and text
                                // hello. As a final result it is kept because 12 >= 0.
                                if (needParseOriginal)
                                {
                                    // 只保留语义ID有效的结果
                                    if (result.cmdId >= 0)
                                    {
                                        // 丢弃小于0的数据
                                        list.add(result);
                                    }
                                } else
                                {
                                    if (!TextUtils.isEmpty(result.originalResult))
                                    {
                                        if (result.cmdId < -1)
                                        {
                                            // Partial results clamp any cmdId below -1 to -1, e.g.
                                            // -5 becomes -1.
                                            result.cmdId = -1;
                                        }
                                        list.add(result);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return list;
        }

        /**
         * 解析语义
         */
        private static void parseSemantic(String item, RecognitionResult result)
        {
            // Splits on single spaces, so "12 a,b" gives cmdId 12 and slot text "a,b"; only the
            // first two pieces are ever read.
            String[] keyValues = item.split(" "); // 使用空格分割
            AsrLog.d(TAG, "semantic.length: " + keyValues.length);

            if (keyValues.length == 1)
            {
                // 只有cmd，没有slot
                try
                {
                    // A non-numeric command leaves cmdId unchanged and is only logged. An empty
                    // item also ends up here, since "".split(" ") yields one empty piece.
                    result.cmdId = Integer.parseInt(keyValues[0]);

                    AsrLog.d(TAG, "parsing1 result.cmdId: " + result.cmdId);

                } catch (NumberFormatException e)
                {
                    // 找不到cmd
                    AsrLog.e(TAG, "e " + e);
                }
            } else if (keyValues.length >= 2)
            {
                // 前部分为cmd，后部分为槽位信息
                try
                {
                    result.cmdId = Integer.parseInt(keyValues[0]);
                    AsrLog.d(TAG, "parsing2 result.cmdId: " + result.cmdId);
                } catch (NumberFormatException e)
                {
                    // 找不到cmd
                    AsrLog.e(TAG, "e " + e);
                }

            // 后半部分是槽位信息
            String[] slots = keyValues[1].split(","); // 槽位以,分割
                List<String> slotList = new ArrayList<String>();
                for (int i = 0; i < slots.length; i++)
                {
                    String newSlot = slots[i].trim();
                    // Blank pieces are skipped, e.g. "a,,b" yields slots [a, b].
                    if (!TextUtils.isEmpty(newSlot))
                    {
                        AsrLog.d(TAG, "parsing slot: " + newSlot);
                        slotList.add(newSlot);
                    }
                }
                // With a double space such as "12  a", keyValues[1] is empty, no slot survives,
                // and slotDatas is left as it was.
                if (slotList.size() > 0)
                {
                    result.slotDatas = slotList;
                }
            }
        }

        /**
         * 解析原始语句
         */
        private static void parseOriginalResult(String[] regResults, int startIndex, RecognitionResult result)
        {
            // Appends every non-empty trimmed piece from index 1 on with no separator, e.g. "
            // hello " and " world " give helloworld. Any text already in originalResult is
            // extended.
            for (int i = 1; i < regResults.length; i++)
            {
                String item = regResults[i].trim(); // 去除首尾空格
                if (!TextUtils.isEmpty(item))
                {
                    AsrLog.d(TAG, "parsing item: " + item);

                    if (result.originalResult != null)
                    {
                        result.originalResult += item;
                    } else
                    {
                        result.originalResult = item;
                    }
                }
            }
        }
    }
}
