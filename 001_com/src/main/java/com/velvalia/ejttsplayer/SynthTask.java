/*
 * Runs one synthesis of a text. synthesize opens the engine session through TtsSession with this
 * task's TtsHandle, which PlayerCore then reads. run, on its own thread, passes the text to
 * TtsSession.synthesize with a SynthCallback that writes audio into the ring buffer, then stops
 * the session. cancel may come from another thread and detaches the current callback.
 * applyWavFormat reads the engine's wave format into the player's sample rate and bit count.
 */
package com.velvalia.ejttsplayer;

import com.velvalia.ejtts.LongInt;
import com.velvalia.ejtts.TTSEngine;

final class SynthTask implements Runnable {

	private final String logTag = getClass().getSimpleName();

	private String text;

	private String ttsConfig;

	private RingBuffer output;

	private SynthCallback callback;
	/** 合成线程的状态。0：空闲，2：准备合成，6：合成完毕，7：合成出错 */

	private int status;
	/** 合成线程的错误代码。 */

	private int errorCode;

	private TtsHandle handle = new TtsHandle();

	public SynthTask(byte marker) {
	}

	public SynthTask() {
	}

	public final void setOutput(RingBuffer buffer) {
		synchronized (this) {
			output = buffer;
		}
	}

	/**
	 * The code from TtsSession.startSession is returned unchanged, and PlayerCore treats any
	 * nonzero code as failure.
	 */
	protected final int synthesize(PlayerCore p) {
		int ret = TtsSession.startSession(ttsConfig, handle, p.getParamValues(), p.getLibNames(), p
				.getPendingText());
		return ret;
	}

	protected final TtsHandle getHandle() {
		return handle;
	}

	/**
	 * @param val
	 *            TTS配置字符串
	 */
	public final void setTtsConfig(String val) {
		ttsConfig = val;
	}

	/**
	 * 
	 * @return 返回合成线程的状态。
	 */
	public final int getStatus() {
		return status;
	}

	/**
	 * 获得错误代码。
	 */
	public final int getErrorCode() {
		return errorCode;
	}

	/**
	 * 将合成线程设置为未运行状态。
	 * 
	 */
	public final synchronized void cancel() {

		// The callback is told to report no finish and to drop its buffer, so later results are
		// neither written nor signal completion; status becomes 6 even when there is no callback.
		if (callback != null) {
			callback.setActive(false);
			callback.release();
			callback = null;
		}
		status = 6;
	}

	private void reset() {
		output = null;
		text = null;
		ttsConfig = null;
	}

	public final void setText(String val) {
		text = val;
	}

	/**
	 * 将合成线程设置为准备状态。
	 */
	public final void prepare() {
		status = 2;

	}

	@Override
	public final void run() {
		// The callback binds the buffer set when the thread starts, and cancel affects this run
		// only once the callback is stored on the next line.
		SynthCallback synthCallback = new SynthCallback(output);
		callback = synthCallback;

		synthCallback.setActive(true);

		TtsSession.synthesize(handle, text, ttsConfig, synthCallback);

		// Once synthesis returns, the callback is deactivated and detached, so no late result
		// writes to the buffer.
		synthCallback.setActive(false);
		synthCallback.release();

		// 合成过程的错误码由回调对象给出
		int synthProcessErrorCode = synthCallback.getErrorCode();
		// A nonzero value from getErrorCode marks failure: status becomes 7, and the session is still
		// stopped.
		if (synthProcessErrorCode != 0) {
			this.errorCode = synthProcessErrorCode;
			status = 7;
			TtsSession.stopSession(handle);
			// reset runs on both paths and drops the text, config and buffer, so the task holds no
			// reference after run.
			reset();
			return;
		}

		TtsSession.stopSession(handle);
		status = 6;
		reset();
	}

	/**
	 * Reads engine param 7 and maps it to the pair given to setSampleRate and setBitCount. For
	 * example, 6 gives 11025 and 16. A failed read or an unlisted value gives 16000 and 16.
	 */
	protected final void applyWavFormat(long handle, PlayerCore player) {
		LongInt audioFormat = new LongInt();
		int ret0 = TTSEngine.jtTTSGetParam(handle, TTSEngine.jtTTS_PARAM_WAV_FORMAT, audioFormat);

		int sampleRate = 16000;
		int bitCount = 16;

		if (ret0 == 0) {
			switch ((int) audioFormat.nValue) {
			case 0:
				sampleRate = 16000;
				bitCount = 16;
				break;
			// Values 1, 13 and 14 all give 8000 and 8.
			case 1:
			case 13:
			case 14:
				sampleRate = 8000;
				bitCount = 8;
				break;
			case 2:
				sampleRate = 8000;
				bitCount = 16;
				break;
			case 3:
				sampleRate = 16000;
				bitCount = 8;
				break;
			case 4:
				sampleRate = 16000;
				bitCount = 16;
				break;
			case 5:
				sampleRate = 11025;
				bitCount = 8;
				break;
			case 6:
				sampleRate = 11025;
				bitCount = 16;
				break;
			case 7:
				sampleRate = 22050;
				bitCount = 8;
				break;
			case 8:
				sampleRate = 22050;
				bitCount = 16;
				break;
			case 9:
				sampleRate = 44100;
				bitCount = 8;
				break;
			case 10:
				sampleRate = 44100;
				bitCount = 16;
				break;
			case 11:
				sampleRate = 6000;
				bitCount = 4;
				break;
			case 12:
				sampleRate = 8000;
				bitCount = 4;
				break;
			default:
				sampleRate = 16000;
				bitCount = 16;
				break;
			}
		}

		// With a null player the computed pair is discarded.
		if (player != null) {
			player.setSampleRate(sampleRate);
			player.setBitCount(bitCount);
		}
	}
}
