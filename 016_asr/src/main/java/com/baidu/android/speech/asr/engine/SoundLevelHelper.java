/*
 * Turns a packet of samples into a level from 0 to 100 and reports it to an ISoundLevelListener.
 * calculateSoundLevel takes a root-mean-square magnitude from computePower, clamps it and scales
 * it. After destroy, the level is still computed and returned but is no longer reported.
 */
package com.baidu.android.speech.asr.engine;

/**
 * <p>功    能: 计算音频数据大小的帮助类，用于音量图控制</p>
 */
public class SoundLevelHelper {
	private static final int MAX_POWER = 5000; // 最大声音能量
	private static final int HUNDRED = 100;
	
	private ISoundLevelListener mListener; // 音量改变监听器
	
	/************************************************************************
	 *  <p>功    能: 构造函数</p>
	 * 	@param listener 音量变化监听器
	************************************************************************/
	public SoundLevelHelper(ISoundLevelListener listener) {
		this.mListener = listener;
	}

	/************************************************************************
	 *  <p>功    能: 计算音量大小并且通知UI，范围为0-100之间</p>
	 * 	@param voiceBuf 需要计算的音量数据
	 * 	@param sizeInShort 本次实际有效的音频数据长度
	 * 	@return 音频数据的大小
	************************************************************************/
	public int calculateSoundLevel(short[] voiceBuf, int sizeInShort) {
		long power = computePower(voiceBuf, sizeInShort);
		power = power > MAX_POWER ? MAX_POWER : power;
		// The clamped magnitude divided by 50 gives 0 to 100: 2500 becomes 50, 8000 is clamped to
		// 5000 and becomes 100, and anything under 50 becomes 0.
		power = power / (MAX_POWER/HUNDRED);
		if (mListener != null) {
			// 设置音量大小，回放给客户端
			mListener.soundLevelChanged((int)power);
		}
		return (int)power;
	}

	/************************************************************************
	 *  <p>功    能: 计算后回收资源</p>
	************************************************************************/
	public void destroy() {
		this.mListener = null;
	}
	
	/************************************************************************
	 *  <p>功    能: 计算功率大小</p>
	 * 	@param voiceBuf 音频数据
	 * 	@param sizeInShort 本音频数据长度
	 *  @return 根据音频数据计算出来的音频大小
	************************************************************************/
	private long computePower(short[] voiceBuf, int sizeInShort) {
		if (null == voiceBuf) {
			return 0;
		}
		
		// 为了提高效率，每隔2个数据计算一次功率密度，降低计算量
		int sampleRate = 2;
        // 压缩数据长度
		int sampleSize = Math.min(sizeInShort / sampleRate, 512);
        if (sampleSize <= 0) {
        	return 0;
        }
        
		long sum = 0;
        int i = 0;
        int length = 0;
        
        length = sampleSize;
        for (i = 0; i < length; i++) {
        	// Each short is widened to int before squaring, so one product is at most 2^30 and
        	// fits; the running sum is kept in a long.
        	sum += voiceBuf[i * sampleRate] * voiceBuf[i * sampleRate];
        }
        // The mean uses integer division and the square root is truncated, so the result is a
        // whole-number root mean square.
        long power = (long)Math.sqrt(sum / sampleSize);
        
		return power;
	}
}
