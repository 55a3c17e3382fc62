/*
 * Pulls raw audio from an IAudioSource and feeds it, as packets of short samples, to a
 * DecoderThread that it submits to the same thread pool once the source has started. run reads
 * 1024-byte chunks until a stop flag is set, the decoder reports it has finished, or the stream
 * ends or fails. Each path that ends the stream pushes a packet marked last, so the decoder can
 * finish. stopReading and setStop are called from other threads and only change volatile flags
 * that the loop polls. isExit reports true only when both this reader and the decoder have exited.
 */
package com.baidu.android.speech.asr.engine;

import android.os.Bundle;

import com.baidu.android.speech.asr.audiosource.IAudioSource;
import com.baidu.android.speech.asr.util.LogUtils;
import com.baidu.android.utils.stat.AsrUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 读取音频数据线程
 */
public class ReadAudioDataThread implements Runnable,IThreadState {
	private static final String TAG = "ReadAudioDataThread";
	private DecoderThread mDecoderThread; // 音频解码线程
	private IAudioSource mAudioSource; // 音频数据源提供者
	private IEngineStauts mEngineStauts; // 识别状态管理者
	private ThreadPoolExecutor mThreadPoolExecutor; // 线程池管理者
	/**
	 * Starts true, so the reader counts as exited before run begins; run clears it on entry and
	 * sets it again as its final step on both the failure path and the normal path.
	 */
	private volatile boolean mExit = true; // 退出标志位，用于查询是否退出了
	private volatile boolean mStop = false; // 停止读取和解码进程标志位
	/**
	 * Set only by stopReading, unlike mStop; it makes run send one extra packet flagged last after
	 * the loop, so the decoder receives an explicit end of audio.
	 */
	private volatile boolean mStopReading = false; // 停止通知标志位，用于通知解码线程结束读取数据
	
	public ReadAudioDataThread(ThreadPoolExecutor threadPool, IAudioSource audioSource,
			LocalSpeechRecognitionCore coreRecoginition, Bundle sessionInfo, 
			ISoundLevelListener soundLevelListener, IEngineStauts engineStauts, IVadListener vadListener, IRecognitionResultListener recognitionResultListener) {
		this.mAudioSource = audioSource;
		this.mEngineStauts = engineStauts;
		this.mThreadPoolExecutor = threadPool;
		
		// 创建一个解码线程
		mDecoderThread = new DecoderThread(
				coreRecoginition, sessionInfo, engineStauts,
				soundLevelListener, vadListener, recognitionResultListener);
	}
	
	@Override
	public boolean isExit() {
		if (mExit && mDecoderThread.isExit()) {
			return true;
		}
		return false;
	}
	
	// 功能：停止读取音频数据
	public synchronized void stopReading() {
		LogUtils.d(TAG, "stopListening");
		mStop = true;
		mStopReading = true;
	}
	
	// 功能：设置是否停止识别
	public synchronized void setStop(boolean stop) {
		LogUtils.d(TAG, "setStop " + stop);
		this.mStop = stop;
		if (mDecoderThread != null) {
			mDecoderThread.setStop(stop);
		}
	}
	
	@Override
	public void run() {
		LogUtils.d(TAG, "run");
		mExit = false;
		
		// If the source cannot start, error code 1 is reported, the decoder is never submitted,
		// and the references are dropped before returning.
		try {
			// 启动音频数据源
			mAudioSource.start();
		}catch(Exception e) {
			LogUtils.d(TAG, "mAudioSource: " + mAudioSource + ", e " + e);
			if (mEngineStauts != null) {
				// 启动音频数据源失败
				mEngineStauts.onError(1);
			}
			mAudioSource = null;
			mEngineStauts = null;
			mThreadPoolExecutor = null;
			mExit = true;
			return;
		}

		// 向线程池提交线程
		mThreadPoolExecutor.execute(mDecoderThread);
		
		// 读取音频数据
		byte[] buffer = new byte[1024];
		InputStream in = mAudioSource.getInputStream();
		boolean canContinueReadData = true; // 读写结束标志位
		boolean isFirstPackage = true;
		// Each pass checks the decoder first, so reading stops as soon as it has produced a final
		// result, even when audio is still available.
		while (!mStop) {
			// 如果解码标志为已经完成识别
			if (mDecoderThread.isFinishDecoding()) {
				LogUtils.d(TAG, "isFinishDecoding true");
				break;
			}
			
			// 读写一包音频数据，并返回读写结束标志
			canContinueReadData = readAndSendOnePackageVoiceData(in, buffer, isFirstPackage, false);
			isFirstPackage = false;
			
			if (!canContinueReadData) {
				LogUtils.d(TAG, "canContinueReadData false");
				break;
			}
		}
		
		// 结束录音线程
		LogUtils.d(TAG, "mStopReading: " + mStopReading + ", canContinueReadData " + canContinueReadData);
		// Only a stop requested through stopReading while reads were still succeeding gets this
		// final read. Its packet is flagged last, and its return value is ignored because reading
		// ends here anyway.
		if (mStopReading && canContinueReadData) { // 需要停止读取声音设备音频数据，并且当前读取音频数据正常
			readAndSendOnePackageVoiceData(in, buffer, isFirstPackage, true);
		}
		
		// 结束录音设备
		mAudioSource.stop();
		mAudioSource = null;
		mEngineStauts = null;
		
		mThreadPoolExecutor = null;
		
		try {
			in.close();
		} catch (IOException e) {
			LogUtils.e(TAG, "e " + e);
		}
		in = null;
		
		mExit = true;
		LogUtils.d(TAG, "exit thread");
	}
	
	// 功能：读取和发送一包音频数据
	private boolean readAndSendOnePackageVoiceData(InputStream in, byte[] buffer, boolean isFirstPackage, boolean stopReading) {
		// Returns false when the stream gives no bytes or throws. In both cases a last-flagged
		// packet has already been pushed, so the decoder is not left waiting for more data.
		boolean canContinueRead = true;
		// 读取一包音频数据
		try {
			// 读取一个固定长度数据
			int count = in.read(buffer);
            // A positive count becomes one packet whose last flag is the caller's stopReading
            // value, which is false for every call from the main loop.
            if (count > 0) {
                // 需要将字节数组转换成short数组
            	short[] shortBuf = AsrUtils.bytesToShorts(buffer, count);

                // 将音频数据压入解码线程等待解码
                if(null != shortBuf)
                {
                        mDecoderThread.pushData(new ShortDataBuffer(shortBuf, shortBuf.length, stopReading));
                }
            }else {
            	// 音频数据压入解码线程等待解码
            	ShortDataBuffer sdb = null;
            	// If nothing was ever read, the end marker carries no samples. Otherwise 512 zero
            	// samples of silence close the stream, giving the decoder a real packet that
            	// carries the last flag.
            	if (isFirstPackage) {
            		sdb = new ShortDataBuffer(null, 0, true);
				}else {
					// 补一包静音数据作为最后一包
	            	short[] shortBuf = new short[512];
                        sdb = new ShortDataBuffer(shortBuf, shortBuf.length, true);
				}
            	mDecoderThread.pushData(sdb);
                // 结束了
                canContinueRead = false;
            }
        } catch (IOException e) {
        	// 通知解码进程结束
        	ShortDataBuffer sdb = null;
        	// Makes the same end-marker choice as the no-data branch, so a read failure ends
        	// decoding the same way as end of stream.
        	if (isFirstPackage) {
        		sdb = new ShortDataBuffer(null, 0, true);
			}else {
				// 补一包静音数据作为最后一包
            	short[] shortBuf = new short[512];
                    sdb = new ShortDataBuffer(shortBuf, shortBuf.length, true);
			}
            mDecoderThread.pushData(sdb);
            // 结束了
            canContinueRead = false;
            LogUtils.e(TAG," e is " + e);
        }
		
		return canContinueRead;
	}
}
