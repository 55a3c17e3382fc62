/*
 * Carries one engine event from a producer to an event trigger thread: an ID, an integer detail,
 * an optional payload, an optional thread state to wait on, and the listener to call. IDs 1 and 2
 * are handled by the wake-up trigger, and 100 to 106 by the recognition trigger.
 */
package com.baidu.android.speech.asr.engine;

public class SREvent {
	
	public static final int EV_WAKEUP_ERROR = 1;
	public static final int EV_WAKEUP_DONE = 2;
	public static final int EV_RECOGNITION_SPEECH_READY = 100; // 准备开始识别
	public static final int EV_RECOGNITION_SPEECH_START = 101; // 说话开始
	public static final int EV_RECOGNITION_SOUND_LEVEL = 102; // 音量更新
	public static final int EV_RECOGNITION_SPEECH_END = 103; // 说话结束
	public static final int EV_RECOGNITION_PARTIAL_RESULT = 104; // 中间候选词
	public static final int EV_RECOGNITION_RESULT = 105; // 最终结果
	public static final int EV_RECOGNITION_ERROR = 106; // 识别错误

	public int eventId;
	/**
	 * Integer argument for the callback, such as a sound level or an error code; it is 0 when a
	 * constructor omits it.
	 */
	public int detail;
	/**
	 * The triggers cast this according to the ID: a Bundle for ready, a List of strings for
	 * partial and final results, and a String for wake-up.
	 */
	public Object data;
	public IThreadState threadState;
	public Object listener;

	public SREvent(int eventId, int detail, Object data, IThreadState threadState, Object listener) {
		this.eventId = eventId;
		this.detail = detail;
		this.data = data;
		this.threadState = threadState;
		this.listener = listener;
	}

	public SREvent(int eventId, int detail, IThreadState threadState, Object listener) {
		this(eventId, detail, null, threadState, listener);
	}
	
	public SREvent(int eventId, Object data, IThreadState threadState, Object listener) {
		this(eventId, 0, data, threadState, listener);
	}
	
	public SREvent(int eventId, IThreadState threadState, Object listener) {
		this(eventId, 0, null, threadState, listener);
	}
	
}
