package com.velvalia.ejttsplayer;

/**
 * One chunk handed to SynthCallback. Audio goes to the buffer. Text becomes a TrackEntry spanning
 * textOffset to textOffset plus text length, so offset 10 with "ab" gives 10 to 12. finished marks
 * the last chunk.
 */
final class SynthResult {

	private byte[] audioData;

	private int textOffset;

	private String text;

	private boolean finished;

	/**
	 * @return the audioData
	 */
	public final byte[] getAudioData() {
		return audioData;
	}

	/**
	 * @param audioData
	 *            the audioData to set
	 */
	public final void setAudioData(byte[] audioData) {
		this.audioData = audioData;
	}

	/**
	 * @return the textOffset
	 */
	public final int getTextOffset() {
		return textOffset;
	}

	/**
	 * @param textOffset
	 *            the textOffset to set
	 */
	public final void setTextOffset(int textOffset) {
		this.textOffset = textOffset;
	}

	/**
	 * @return the text
	 */
	public final String getText() {
		return text;
	}

	/**
	 * @param currentSynthText
	 *            the text to set
	 */
	public final void setText(String currentSynthText) {
		this.text = currentSynthText;
	}

	/**
	 * @return the finished
	 */
	public final boolean isFinished() {
		return finished;
	}

	/**
	 * @param finished
	 *            the finished to set
	 */
	public final void setFinished(boolean finished) {
		this.finished = finished;
	}

	@Override
	public final String toString() {
		// Null audio or text is shown with length 0. Each character is printed in brackets, which
		// makes whitespace visible.
		StringBuffer buf = new StringBuffer();

		if (audioData != null) {
			buf.append("mVoiceData length:").append(audioData.length).append("\n");
		} else {
			buf.append("mVoiceData length:").append(0).append("\n");
		}

		if (text != null) {
			buf.append("mCurrentSynthText length:").append(text.length()).append("\n");
			buf.append("mCurrentSynthText:").append(text).append("\n");

			for (int i = 0; i < text.length(); i++) {
				buf.append("[").append(text.charAt(i)).append("]");
			}

			buf.append("\n");
		} else {
			buf.append("mCurrentSynthText length:").append(0).append("\n");
		}

		return buf.toString();
	}

}
