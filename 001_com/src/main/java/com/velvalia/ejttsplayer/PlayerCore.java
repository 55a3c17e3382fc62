/*
 * Holds one player's state (0 uninitialized, 1 ready, 2 playing, 3 paused) and builds each play
 * session from a new RingBuffer allocated with 65536, a SynthTask that opens the engine session
 * and reads the wave format, and a PlayThread that runs synthesis and the fixed playback task.
 * init2 must come first, since play2, pause2, resume2, stop2 and release throw
 * IllegalStateException in state 0. The static activeCount is shared by every instance, so only
 * the first init2 and the last release call TtsSession.
 */
package com.velvalia.ejttsplayer;

import java.util.HashMap;

/**
 * 播放器核心类。负责播放器状态控制和线程管理。
 * 
 */
class PlayerCore {

	private final String logTag = getClass().getSimpleName();

	/** 种子线程。负责播放线程和合成线程的启动。 */
	private PlayThread playThread;

	/** 已初始化的播放器数量。 */
	private static int activeCount = 0;

	/** 播放器状态 0：未初始化 1：已初始化 2：正在运行 3：已暂停 */
	private int state;

	/** 合成引擎参数列表。 */
	private HashMap paramValues = new HashMap();

	/**
	 * Set by SynthTask.applyWavFormat during play2 and passed to playTask.setup; it stays 0 until
	 * the first play2.
	 */
	private int bitCount;

	private LibNames libNames = new LibNames();

	private int sampleRate;

	/** 当前播放中的合成文本。 */
	private String pendingText;

	/** 音频缓冲区。 */
	private RingBuffer outputBuffer = null;

	private SynthTask synthTask = null;

	private AbstractPlayThread playTask = null;

	/** 事件通知器。 */
	private EventDispatcher eventDispatcher = new EventDispatcher(this);

	/** 播放完毕监听器。 */
	TTSPlayerCompleteListener completeListener;

	/**
	 * EventDispatcher reads these fields directly at each dispatch, so a listener set during play
	 * takes effect on the next event.
	 */
	TTSPlayerProgressListener progressListener;

	TTSPlayerErrorListener errorListener;


	/**
	 * The playback task is kept for the player's life and set up again on each play2.
	 */
	protected PlayerCore(AbstractPlayThread task) {
		playTask = task;
		paramValues.clear();
		state = 0;
	}

	protected final int getState() {
		return state;
	}

	/**
	 * Each call raises the shared activeCount by one, and each release lowers it by one.
	 */
	protected final void init2(String sConfig) {
		pendingText = null;

		if (activeCount == 0) {
			TtsSession.getSuccessCode();
		}
		state = 1;
		activeCount++;
	}

	protected final void setCompleteListener2(TTSPlayerCompleteListener l) {
		completeListener = l;
	}

	protected final void setProgressListener2(TTSPlayerProgressListener l) {
		progressListener = l;
	}

	protected final void setErrorListener2(TTSPlayerErrorListener l) {
		errorListener = l;
	}

	protected final void setLibNames(String CnLibName, String EnLibName, String DmLibName) {
		libNames.setCnLibName(CnLibName);
		libNames.setEnLibName(EnLibName);
		libNames.setDmLibName(DmLibName);
	}

	protected final LibNames getLibNames() {
		return libNames;
	}

	protected final String getPendingText() {
		return null;
	}

	/**
	 * A later call for the same parameter replaces the earlier value, and the map goes to
	 * TtsSession.startSession on each play2; the result is always 0.
	 */
	protected final int setParam2(int param, long value) {
		paramValues.put(new Integer(param), new Long(value));

		return 0;
	}

	protected final HashMap getParamValues() {
		return paramValues;
	}

	protected final void setSampleRate(int rate) {
		sampleRate = rate;
	}

	protected final void setBitCount(int bits) {
		bitCount = bits;
	}

	/**
	 * 释放播放引擎。此方法完全释放资源,只在不再需要使用播放器时才调用。 若播放器正在播放，将停止播放，然后进行释放。
	 */
	protected final void release(long ttsHandle) {
		if (state == 0) {
			throw new IllegalStateException("player not init!");
		}

		// A live session is stopped, and its thread joined, before the counter drops and the tasks
		// are released.
		if (isActive()) {
			stop2();
		}

		if (activeCount == 1) {
			TtsSession.getOkCode();
		}
		state = 0;
		activeCount--;

		synthTask = null;
		outputBuffer = null;
	}

	/**
	 * 从字符串中播放语音。若当前正在播放，将会停止播放正在播放的内容，再从text开始播放。
	 * 此方法将会启动新线程，执行合成和播放的过程，当方法返回后不代表播放已开始播放。
	 * @param text
	 *            合成文字
	 * @param code
	 *            编码格式
	 * @param ttsHandle
	 *            TTS句柄
	 */
	protected final void play2(String text, String code, long ttsHandle) {
		if (state == 0) {
			throw new IllegalStateException("player not init!");
		}

		// While paused, play2 resumes the paused text and does not play the new one.
		if (state == 3) {
			resume2();
			return;
		}

		// A running session is stopped and its thread joined before its buffer and tasks are
		// replaced.
		if (state != 1 && isActive()) {
			stop2();
		}

		outputBuffer = null;
		outputBuffer = new RingBuffer();
		outputBuffer.allocate(65536);
		outputBuffer.clear();

		if (synthTask != null) {
			synthTask = null;
		}

		synthTask = new SynthTask((byte) 0);
		synthTask.setOutput(outputBuffer);
		synthTask.setTtsConfig(null);
		synthTask.setText(text);
		synthTask.prepare();

		int errorCode = synthTask.synthesize(this);
		// On failure the state returns to 1 and SYNTH_ERROR is dispatched; EventDispatcher
		// forwards only code 1.
		if (errorCode != 0) {
			state = 1;
			dispatchError(new PlayerEvent(PlayerEvent.SYNTH_ERROR), errorCode);
			return;
		}

		TtsHandle handle = synthTask.getHandle();
		if (handle == null) {
			state = 1;
			return;
		}
		long ttsPlayHandle = handle.getHandle();

		// Must come before setup, which takes the sample rate and bit count that applyWavFormat
		// has just set.
		synthTask.applyWavFormat(ttsPlayHandle, this);
		playTask.setup(this, sampleRate, bitCount);

		if (playThread != null) {
			playThread = null;
		}

		// 开始合成和播放
		playThread = new PlayThread(this);
		playThread.start();
		// The state becomes 2 only after the thread has started, so each early return above leaves
		// the state at 1.
		state = 2;
	}

	/**
	 * 暂停播放。只有播放器处于播放状态时才能成功暂停。暂停后回调事件监听器。
	 */
	protected final void pause2() {
		if (state == 0) {
			throw new IllegalStateException("player not init!");
		}

		if (state != 2) {
			throw new IllegalStateException("player not playing!");
		}

		// Only the state changes here, and EventDispatcher forwards the PAUSE event to no
		// listener.
		state = 3;

		dispatchEvent(new PlayerEvent(PlayerEvent.PAUSE));
	}

	/**
	 * 恢复播放。只有在处于暂停状态时才能成功恢复播放。 恢复后分发恢复事件。
	 */
	protected final void resume2() {
		if (state == 0) {
			throw new IllegalStateException("player not init!");
		}

		if (state != 3) {
			throw new IllegalStateException("player not pause!");
		}

		state = 2;

		dispatchEvent(new PlayerEvent(PlayerEvent.RESUME_EVENT));

	}

	protected final boolean isActive() {
		if (state == 3 || state == 2) {
			return true;
		}
		return false;
	}

	/**
	 * 停止播放。只有处于播放或暂停时才能调用。停止的时候合成进程会被中断。
	 */
	protected final void stop2() {
		if (state == 0) {
			throw new IllegalStateException("player not init!");
		}

		if (!isActive()) {
			throw new IllegalStateException("player not playing or pause!");
		}

		// Waking the buffer, requesting the playback stop and cancelling synthesis all come before
		// the join, and PlayThread finishes once the playback thread returns.
		outputBuffer.signalAll();

		playTask.requestStop();

		synthTask.cancel();

		// 等待播放完成
		try {
			// If interrupted, playThread keeps its reference, but the buffer and task are still
			// dropped.
			playThread.join();
			playThread = null;
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		outputBuffer = null;
		synthTask = null;
	}

	protected final RingBuffer getOutputBuffer() {
		return outputBuffer;
	}

	protected final SynthTask getSynthTask() {
		return synthTask;
	}

	protected final AbstractPlayThread getPlayTask() {
		return playTask;
	}

	protected final void setState(int val) {
		state = val;
	}

	protected final void dispatchEvent(PlayerEvent event) {
		if (eventDispatcher != null) {
			eventDispatcher.onEvent(event);
		}
	}

	protected final void dispatchProgress(PlayerEvent event, int total, int current) {
		if (eventDispatcher != null) {
			eventDispatcher.onProgress(total, current);
		}
	}

	protected final void dispatchError(PlayerEvent event, int errorcode) {
		if (eventDispatcher != null) {
			eventDispatcher.onError(event, errorcode);
		}
	}

}
