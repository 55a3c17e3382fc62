/*
 * Records one text span together with an audio position, so that an audio position can be mapped
 * back to the text being spoken. SynthCallback creates one for each result that carries text,
 * setting the span from the result's offset and length and the audio offset from the buffer's
 * write total taken after that result's audio is written. findTrack binary-searches a list of
 * these, which it expects in ascending audioOffset order, for the entry whose offset a given
 * position has reached but not passed the next one.
 */
package com.velvalia.ejttsplayer;

import java.util.ArrayList;

/**
 * 活动标记。
 * 
 */
final class TrackEntry {

	private static final String logTag = TrackEntry.class.getSimpleName();
	/** 起始音频存储区的位置。 */
	private int audioOffset;
	/** 标记的起始文本。 */
	private int textStart;

	/** 标记的结束文本。 */
	private int textEnd;
	
	/** 设置标记的起始音频存储区的位置。 */
	public final void setAudioOffset(int position) {
		audioOffset = position;
	}

	/** 获得标记的起始文本。 */
	public final int getTextStart() {
		return textStart;
	}

	/** 设置标记的起始文本。 */
	public final void setTextStart(int txt) {
		textStart = txt;
	}

	/** 标记的结束文本。要注意，此处结束是指以此为结尾，数值上不包括此字符。 */
	public final int getTextEnd() {
		return textEnd;
	}

	/**
	 * 设置标记的结束文本。要注意，此处结束是指以此为结尾，数值上不包括此字符。
	 */
	public final void setTextEnd(int val) {
		textEnd = val;
	}

	/** 标记的文本长度。 */
	public final int getLength() {
		return textEnd - textStart;
	}

	/**
	 * 判断本实例与指定实例，标记是否相同。
	 * 
	 * @param that
	 *            指定的TrackEntry实例。
	 * @return 与指定实例相同返回true，与指定实例不同返回false。
	 */
	public final boolean isSameAs(TrackEntry that) {
		if (that == null) {
			return false;
		}

		if (that.audioOffset != this.audioOffset) {
			return false;
		}
		if (that.textStart != this.textStart) {
			return false;
		}

		if (that.textEnd != this.textEnd) {
			return false;
		}

		return true;
	}

	/**
	 * 在list中获得与指定的audiodPosition最接近的标记。
	 * 
	 * @param list
	 *            标记列表。
	 * @param audiodPosition
	 *            指定的起始音频存储区的位置。
	 * @return 与指定的audiodPosition最相近的标记。未找到返回null。
	 */
	public static TrackEntry findTrack(ArrayList list, int audiodPosition) {
		if (list == null) {
			return null;
		}

		int trackSize = list.size();
		if (trackSize == 0) {
			return null;
		}

		int leftIndex = 0;
		int rightIndex = trackSize;

		// rightIndex is exclusive; with four entries the search starts at index 2.
		int curIndex = trackSize / 2;

		while (true) {
			TrackEntry curTrack = (TrackEntry) list.get(curIndex);
			TrackEntry nextTrack;
			if (curIndex + 1 < trackSize) {
				nextTrack = (TrackEntry) list.get(curIndex + 1);
			} else {
				// A sentinel with offset -1 follows the last entry, so the search never moves
				// right past it.
				nextTrack = new TrackEntry();
				nextTrack.audioOffset = -1;
			}

			boolean go2left = false;
			// Moving left needs a position that is not -1 and that either lies before this entry
			// or meets an entry whose offset is -1.
			if (audiodPosition != -1 && (curTrack.audioOffset == -1 || audiodPosition < curTrack.audioOffset)) {
				go2left = true;
			}

			if (go2left) {
				// no entry lies at or before the position
				if (curIndex == 0) {
					return null;
				}
				rightIndex = curIndex;
				curIndex = (leftIndex + rightIndex) / 2;
				continue;
			}

			boolean go2right = false;
			// A position of -1 keeps moving right and ends at the last entry.
			if (curIndex + 1 < trackSize && (audiodPosition == -1 || (nextTrack.audioOffset != -1 && audiodPosition > nextTrack.audioOffset))) {
				go2right = true;
			}

			if (go2right) {
				leftIndex = curIndex;
				curIndex = (curIndex + rightIndex) / 2;
				continue;
			}

			// For example, with offsets 0, 100, 200, 300 and position 150, index 2 goes left, and
			// the entry at index 1 (offset 100) is returned.
			return curTrack;
		}

	}

}
