/*
 * One packet of 16-bit audio samples passed to the decoder; the end packet may have a null buffer
 * and a size of 0.
 */
package com.baidu.android.speech.asr.engine;

/**
 * 音频数据
 */
public class ShortDataBuffer {
	public short[] buffer; // 音频数据buffer
	public int size; // 音频数据长度
	public boolean isLast; // 识别结束标志
	
	public ShortDataBuffer(short[] buffer, int size, boolean isLast) {
		this.buffer = buffer;
		this.size = size;
		this.isLast = isLast;
	}
}
