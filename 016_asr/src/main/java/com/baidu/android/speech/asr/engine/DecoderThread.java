/*
 * Runs one local recognition session on its own thread. run initializes the core with the language
 * from the parameters and starts decoding. It then takes audio buffers, which other threads add
 * through pushData, off a shared queue in arrival order, and feeds each to endpoint detection and
 * result decoding. This continues until either of those reports the end, a buffer is empty, or
 * setStop is called. The queue and stop flag are guarded by this object's monitor, and notify
 * wakes the waiting loop. On each return path run releases its helpers in shutdown before raising
 * the exit flag, and in debug mode each buffer is also appended to a PCM file.
 */
package com.baidu.android.speech.asr.engine;

import android.os.Bundle;
import android.os.Environment;

import com.baidu.android.speech.asr.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 本地语音识别解码线程。
 * 
 */
public class DecoderThread implements Runnable {
    private static final String TAG = "DecoderThread";
    /**
     * Starts true, so isExit reports exited before run begins; run clears it at entry and sets it
     * again only after shutdown.
     */
    private volatile boolean mExit = true;  // 退出标志，当解码线程退出时为true
    private volatile boolean mStop = false;  // 停止标志，调用setStop(true)后为true
    /**
     * Set only when run ends the session itself: init or start failure, a bad buffer, speech end
     * or a decoder break; a plain setStop(true) leaves it false.
     */
    private volatile boolean mFinishDecoding = false;  // 音频输入结束(正常情况或出错导致)，解码结束时为true
    /**
     * FIFO of pending buffers, touched only under this object's lock because pushData runs on
     * other threads.
     */
    private List<ShortDataBuffer> mDataQueue = new LinkedList<ShortDataBuffer>();  // 待解码数据队列
    
    private LocalSpeechRecognitionCore mLocalSpeechRecognitionCore;  // 语音识别引擎的核心类
    private Bundle mParams;  // 识别参数
    private SoundLevelHelper mSoundLevelHelper;  // 音量检测器
    private VadDetector mVadDetector;  // 端点检测器
    private VoiceDecoder mVoiceDecoder;  // 语音识别结果解析器
    private IEngineStauts mEngineStauts;  // 语音识别引擎事件回调
    
    /**
     * DecoderThread构造函数。
     * 
     * @param localSpeechRecognitionCore 语音识别引擎的核心类
     * @param params 识别参数
     * @param engineStauts 语音识别引擎事件回调
     * @param soundLevelListener 音量变化回调
     * @param vadListener 端点检测回调
     * @param recognitionResultListener 识别结果回调
     */
    public DecoderThread(LocalSpeechRecognitionCore localSpeechRecognitionCore, 
            Bundle params, 
            IEngineStauts engineStauts,
            ISoundLevelListener soundLevelListener,
            IVadListener vadListener,
            IRecognitionResultListener recognitionResultListener) {
        mParams = params;
        mEngineStauts = engineStauts;
        mLocalSpeechRecognitionCore = localSpeechRecognitionCore;
        // 创建音量检测器
        mSoundLevelHelper = new SoundLevelHelper(soundLevelListener);
        // 创建端点检测器
        mVadDetector = new VadDetector(localSpeechRecognitionCore, vadListener);
        // 创建语音识别结果解析器
        mVoiceDecoder = new VoiceDecoder(localSpeechRecognitionCore, recognitionResultListener);
    }
    
    /**
     * 解码线程是否已退出?
     * 
     * @return true，线程已退出；false，线程未退出
     */
    public boolean isExit() {
        return mExit;
    }

    /**
     * 音频输入结束(正常情况或出错导致)，解码是否结束?
     * 
     * @return true，解码结束；false，解码未结束
     */
    public boolean isFinishDecoding() {
        return mFinishDecoding;
    }

    /**
     * 添加语音数据到待解码队列
     * 
     * @param data 语音数据
     */
    public synchronized void pushData(ShortDataBuffer data) {
        // 计算音量
        if (mSoundLevelHelper != null) {
            // The level is computed on the caller's thread before queueing; the null check matters
            // because shutdown nulls the helper under this same lock.
            mSoundLevelHelper.calculateSoundLevel(data.buffer, data.size);
        }
        // 添加到待解码队列
        mDataQueue.add(data);
        // Wakes run if it is blocked on an empty queue.
        notify();
    }
    
    /**
     * 设置停止标志，停止解码。
     * 
     * @param stop 停止标志
     */
    public synchronized void setStop(boolean stop) {
        LogUtils.d(TAG, "setStop " + stop);
        mStop = stop;
        // The notify lets a waiting run loop see the flag and leave at once instead of waiting for
        // more audio.
        notify();
    }
    
    @Override
    public void run() {
        LogUtils.d(TAG, "run ");
        
        mExit = false;
        
        // 初始化本地语音识别引擎
        int initRet = mLocalSpeechRecognitionCore.init(null, false, mParams.getString("android.speech.extra.LANGUAGE"));
        // Any nonzero init result aborts: 2 is reported as error 7, any other value as 5, and
        // resources are released before the exit flag is raised.
        if (0 != initRet) {
            if (mEngineStauts != null) {
                if (initRet == 2) {
                    mEngineStauts.onError(7);
                } else {
                    mEngineStauts.onError(5);
                }
            }
            LogUtils.d(TAG, "ERROR_AUTHORIZATION, exit thread");
            mFinishDecoding = true;
            // 销毁资源
            shutdown();
            // 线程退出
            mExit = true;
            return;
        }
        if (mEngineStauts != null) {
            mEngineStauts.onEngineReady();
        }
        
        // 开始解码
        int[] scenario = mParams.getIntArray("scenario");
        // Both limits default to -1 when absent and are passed unchanged to startDecoding.
        float maxSpeechSec = mParams.getFloat("max_speech_length", -1F);
        float maxSpeechPauseSec = mParams.getFloat("max_speech_pasue_length", -1F);
        boolean startDicodeRet = mLocalSpeechRecognitionCore.startDecoding(scenario, maxSpeechSec, maxSpeechPauseSec, mParams.getByteArray("grammar_data"));
        // A failed start reports error 4 and uses the same cleanup order as the init failure.
        if (!startDicodeRet) {
            if (mEngineStauts != null) {
                mEngineStauts.onError(4);
            }
            LogUtils.d(TAG, "ERROR_BUSY, exit thread");
            mFinishDecoding = true;
            // 销毁资源
            shutdown();
            // 线程退出
            mExit = true;
            return;
        }
        
        // 此次识别会话中需要获取多少个识别结果
        int resultCount = 1;
        if (mParams != null) {
            resultCount = mParams.getInt("expect_result_count", 1);
        }
        // Non-positive counts fall back to 1, for example 0 or -3 becomes 1.
        if (resultCount <= 0) {
            resultCount = 1;
        }
        
        // 获取调试信息输出流
        FileOutputStream fos = getExportFileStream();
        
        // 开始解码
        while (!mStop) {
            // 从待解码队列读取音频数据
            ShortDataBuffer sdb = null;
            synchronized (this) {
                // Reading and removing the head under the lock keeps a concurrent pushData from
                // interleaving between get and remove.
                if (mDataQueue.size() > 0) {
                    sdb = mDataQueue.get(0);
                    mDataQueue.remove(0);
                }
            }
            // 如果从队列中没有读取到了音频数据，等待。
            if (sdb == null) {
                synchronized (this) {
                    try {
                        // Rechecked under the lock because a buffer or setStop may have arrived
                        // since the dequeue attempt; without the check that notify would be missed
                        // and the loop would block until the next push.
                        if (!mStop && mDataQueue.isEmpty()) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                        LogUtils.e(TAG, "e " + e);
                    }
                }
                // 回到循环顶部重新检查停止标志和队列
                continue;
            }
            
            // 音频数据异常
            if (sdb.buffer == null || sdb.size <= 0) {
                // A null or empty buffer ends the session with error 1 instead of being decoded.
                if (mEngineStauts != null) {
                    mEngineStauts.onError(1);
                }
                mFinishDecoding = true;
                break;
            }
            
            // 保存录音数据到文件
            saveAudio2File(fos, sdb.buffer, sdb.size);

            // 语音端点检测
            boolean speechEnd = mVadDetector.detect(sdb.buffer, sdb.size, sdb.isLast);
            
            // 语音识别结果解析
            boolean needBreak = mVoiceDecoder.decode(sdb.buffer, sdb.size, sdb.isLast, resultCount);
            
            // 结束本次语音识别会话?
            if (speechEnd || needBreak) {
                mFinishDecoding = true;
                break;
            }
        }
        // 关闭调试信息输出流
        closeExportFileStream(fos);
        // 停止解码
        mLocalSpeechRecognitionCore.stopDecoding();

        // 销毁资源
        shutdown();
        
        // 线程退出
        mExit = true;
        LogUtils.d(TAG, "exit thread ");
    }

    /**
     * 销毁资源。
     */
    private void shutdown() {
        synchronized (this) {
            // The helper is destroyed and nulled under the lock that pushData holds while using
            // it, so a late push either finishes before destroy or sees null.
            mSoundLevelHelper.destroy();
            mSoundLevelHelper = null;
        }
        mVadDetector.destroy();
        mVadDetector = null;
        mVoiceDecoder.destroy();
        mVoiceDecoder = null;
        
        // Dropping the core and callback references means each instance serves one session; a
        // second run would fail at the first use of the core.
        mLocalSpeechRecognitionCore = null;
        mEngineStauts = null;
        
        // 清空待解码队列
        synchronized (this) {
            // Buffers pushed but not yet decoded are discarded.
            mDataQueue.clear();
        }
    }
    
    /**
     * 打开录音数据保存文件。
     * 
     * @return 录音数据保存文件输出流，如果打开失败，则返回null。
     */
    private FileOutputStream getExportFileStream() {
        // 如果是非debug模式，直接返回null，没必要写文件
        if (!LogUtils.isDebug()) {
            return null;  
        }
        FileOutputStream fos = null;
        try {
            // One file per session goes under easr_audio on external storage, named by the local
            // time to the second with a .pcm suffix; two sessions started in the same second
            // reopen the same file, and FileOutputStream truncates it.
            String saveFileDirStr = Environment.getExternalStorageDirectory() + File.separator + "easr_audio";
            File saveFileDir = new File(saveFileDirStr);
            if (!saveFileDir.exists()) {
                saveFileDir.mkdirs();
            }
            Date curDate = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String dateStr = formatter.format(curDate);
            File saveFile = new File(saveFileDir, dateStr + ".pcm");
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
            fos = new FileOutputStream(saveFile);
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "e " + e);
        } catch (IOException e) {
            LogUtils.e(TAG, "e " + e);
        }
        // Null if creating or opening the file throws; the session then continues without
        // recording.
        return fos;
    }
    
    /**
     * 将录音数据保存到文件。
     * 
     * @param fos 保存文件输出流
     * @param buffer 录音数据
     * @param size 录音数据长度
     */
    private void saveAudio2File(FileOutputStream fos, short[] buffer, int size) {
        // 没有输出流(非debug模式)或没有数据时，直接返回
        if (fos == null || buffer == null) {
            return;  
        }
        try {
            // The whole array is converted, but only size samples are written at two bytes each,
            // so size 160 writes 320 bytes; each write is flushed.
            fos.write(shortArrayToByteArray(buffer), 0, size * 2);
            fos.flush();
        } catch (IOException e) {
            LogUtils.e(TAG, "e " + e);
        }
    }
    
    /**
     * 16 bits short[] to byte[].
     */
    private byte[] shortArrayToByteArray(short[] shorts) {
        final int size = shorts.length;
        final ByteBuffer bs = ByteBuffer.allocate(size * 2);
        // Native byte order makes the file layout match the device.
        bs.order(ByteOrder.nativeOrder());
        for (int index = 0; index < size; ++index) {
            // Absolute puts at index*2 fill the buffer without moving its position, so sample 3
            // lands at bytes 6 and 7.
            bs.putShort(index * 2, shorts[index]);
        }
        return bs.array();
    }
    
    /**
     * 关闭录音数据保存文件输出流。
     * 
     * @param fos 录音数据保存文件输出流
     */
    private void closeExportFileStream(FileOutputStream fos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "e " + e);
            }  
        }
    }
}
