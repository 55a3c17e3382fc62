package com.velvalia.ejttsplayer;

/**
 * 表示播放器状态改变的事件。
 */
final class PlayerEvent {

	/** 播放完毕事件，当缓冲区被播放完毕后产生此事件。 */
	public static final int SUCCESS = 5;

	/** 播放已暂停的事件。 */
	public static final int PAUSE = 1;

	/** 合成出错的事件。当调用synthesize方法发生错误时，产生此事件。 */
	public static final int SYNTH_ERROR = 6;

	/** 播放错误的事件。当播放时发生错误时，产生此事件 。 */
	public static final int PLAY_ERROR = 7;

	/** 恢复播放的事件。 */
	public static final int RESUME_EVENT = 2;

	/** 事件代码。 */
	private int code;

	/**
	 * @return 事件代码。
	 */
	public final int getCode() {
		return code;
	}

	/**
	 * 创建PlayerEvent
	 * 
	 * @param c
	 *            事件代码
	 */
	public PlayerEvent(int c) {
		// Any int is accepted, but EventDispatcher acts only on SUCCESS, PLAY_ERROR and
		// SYNTH_ERROR.
		this.code = c;
	}

}
