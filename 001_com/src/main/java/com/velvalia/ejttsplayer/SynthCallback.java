package com.velvalia.ejttsplayer;

/**
 * 合成线程的监听类。
 * 
 */
class SynthCallback {

	private final String logTag = getClass().getSimpleName();

	private int errorCode;

	private boolean active;
	/** 音频数据的writer。 */
	private RingBuffer output;

	/**
	 * Runs under the lock so release() cannot clear output between the null check and its use.
	 * Returns true only for a finished result while active is true.
	 */
	public boolean onSynthFinish(int i, SynthResult result) {

		synchronized (this) {
			if (output != null) {
				byte[] audioData = result.getAudioData();
				if (audioData != null) {
					int nWright = audioData.length;
					output.writeBlocking(audioData, nWright);
				}

				String text = result.getText();
				if (text != null) {
					int start = result.getTextOffset();
					int end = start + text.length();
					TrackEntry one = new TrackEntry();
					one.setTextStart(start);
					one.setTextEnd(end);
					// The audio of this result has already been passed to the buffer, so the entry
					// records the total written after it; textEnd is exclusive.
					one.setAudioOffset(output.getTotalWritten());
					output.addListener(one);
				}
			}
		}

		if (result.isFinished()) {
			if (active) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * 设置合成结束时返回的标志。
	 * 
	 * @param val
	 *            合成结束时的返回值。
	 */
	public synchronized void setActive(boolean val) {
		active = val;
	}

	public synchronized void release() {
		output = null;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public SynthCallback(RingBuffer o) {
		output = o;
		errorCode = 0;
	}
}
