/*
 * Holds a long engine handle, -1 until setHandle; SynthTask passes one instance to each TtsSession
 * call.
 */
package com.velvalia.ejttsplayer;

final class TtsHandle {

	private long handle;

	/**
	 * @return 返回合成引擎的句柄。
	 */
	public final long getHandle() {
		return handle;
	}

	/**
	 * @param h
	 *            合成引擎的句柄。
	 */
	public final void setHandle(long h) {
		handle = h;
	}

	public TtsHandle() {
		handle = -1;
	}
}
