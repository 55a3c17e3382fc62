package com.baidu.music.download;

import com.baidu.music.model.Music;

/**
 * In-memory state of one download. mId is the row id in the download table, and mMusicId is the
 * song id that listeners are keyed by.
 */
public class DownloadEntry {
	/**
	 * The ID of the Downloads database row of this download.
	 */
	int mId;

	/**
	 * the download uri.
	 */
	String mUrl;

	/**
	 * the download uri md5.
	 */
	String mUrlDigest;

	/**
	 * the title of the track.
	 */
	String mTrackTitle;

	/**
	 * the album of the track.
	 */
	String mAlbum;

	/**
	 * the artist of the track.
	 */
	String mArtist;

	/**
	 * the singer's image of the track .
	 */
	String mArtistAvatar;

	/**
	 * the lrc of the track .
	 */
	String mLyricUrl;

	/**
	 * the save path of the track .
	 */
	String mSavePath;

	/**
	 * the files name.
	 */
	String mFileName;

	/**
	 * the sava name .
	 */
	String mSaveName;

	/**
	 * the postFix (mp3,lrc ... ) of the track .
	 */
	String mPostFix;

	/**
	 * exist flag of the entry.
	 */
	boolean isExist;

	/**
	 * Time (in System.currentTimeMillis) that this download was added to the
	 * downloads database.
	 */
	long mAddedTime;

	/**
	 * Mirrors the row's last_mod, which sets the order in which trim removes rows.
	 */
	long mLastMod;

	/**
	 * One of the {@link com.baidu.music.download.DownloadManager}.visibility_*.
	 */
	int mVisibility;

	/**
	 * One of the {@link com.baidu.music.download.DownloadManager}.CONTROL_*.
	 */
	int mUserAction;

	/**
	 * One of the {@link com.baidu.music.download.DownloadManager }*.
	 */
	int mDownloadStatus;

	int mNotifiedStatus = 700;

	/**
	 * The total size in bytes of this download (if known).
	 */
	long mTotalBytes;

	/**
	 * The current number of bytes download so far for this download.
	 */
	long mCurrentBytes;

	/**
	 * If the media has been scanned or not.
	 */
	boolean mMediaScanned;

	/**
	 * This is set to indicate if the downloader has an active thread.
	 */
	volatile boolean mHasActiveThread = false;

	/**
	 * The full path of the file covered by this download (i.e
	 * "folder+fileName+extension?").
	 */
	String mData;

	/**
	 * the song ID of the track .
	 */
	long mMusicId;

	/**
	 * whether the HD version is downloaded.
	 */
	boolean mIsHD;

	/**
	 * whether the lossless version is downloaded.
	 */
	boolean mIsLossless;

	/**
	 * the music version .
	 */
	String mMusicVersion;

	DownloadThread mDownloadThread = null;

	/**
	 * 在线获取的歌曲信息
	 */
	Music mMusic;

	/**
	 * addDownload returns early for a 190 entry with isPending set, or for a 190 or 192 entry with
	 * isRunning set. When the flags are clear, the entry can be queued again.
	 */
	boolean isPending = false;

	boolean isRunning = false;

	DownloadEntry() {
	}

	DownloadEntry(int id, String url, String urlDigest, String trackTitle,
			String artist, String album, String singerImg, String lyricUrl,
			String savePath, String fileName, String saveName, String postFix,
			long addedTime, long lastMod, int visibility, int control,
			int status, long totalBytes, long currentBytes,
			boolean mediaScanned, long musicId) {

		mId = id;
		mUrl = url;
		mUrlDigest = urlDigest;
		mTrackTitle = trackTitle;
		mArtist = artist;
		mAlbum = album;
		mArtistAvatar = singerImg;
		mLyricUrl = lyricUrl;
		mSavePath = savePath;
		mFileName = fileName;
		mSaveName = saveName;
		mPostFix = postFix;
		mLastMod = lastMod;
		mAddedTime = addedTime;
		mVisibility = visibility;
		mUserAction = control;
		mDownloadStatus = status;
		mTotalBytes = totalBytes;
		mCurrentBytes = currentBytes;
		mMediaScanned = mediaScanned;
		mMusicId = musicId;
	}

	@Override
	public String toString() {
		// Labels differ from field names (DownloadInfo, mSingerImg, mControl, mStatus, mSongId,
		// mSongVersion), which matters when searching logs.
		return "DownloadInfo [mId=" + mId + ", mUrl=" + mUrl + ", mUrlDigest="
				+ mUrlDigest + ", mTrackTitle=" + mTrackTitle + ", mAlbum="
				+ mAlbum + ", mArtist=" + mArtist + ", mSingerImg="
				+ mArtistAvatar + ", mLyricUrl=" + mLyricUrl + ", mFileName="
				+ mFileName + ", mSavePath=" + mSavePath + ", mSaveName="
				+ mSaveName + ", mPostFix=" + mPostFix + ", isExist="
				+ isExist + ", mAddedTime=" + mAddedTime + ", mLastMod="
				+ mLastMod + ", mVisibility=" + mVisibility + ", mControl="
				+ mUserAction + ", mStatus=" + mDownloadStatus
				+ ", mTotalBytes=" + mTotalBytes + ", mCurrentBytes="
				+ mCurrentBytes + ", mMediaScanned=" + mMediaScanned
				+ ", mHasActiveThread=" + mHasActiveThread + ", mData=" + mData
				+ ", mSongId=" + mMusicId    + ", mSongVersion=" + mMusicVersion + ", mDownloadThread=" + mDownloadThread + "]";
	}

	/**
	 * Unlike the constructor, this ignores url, urlDigest and musicId, so mUrl, mUrlDigest and
	 * mMusicId keep their values. mIsHD, mIsLossless, mMusic and the pending and running flags are
	 * not touched either.
	 */
	void update(int id, String url, String urlDigest, String trackTitle,
			String artist, String album, String singerImg, String lyricUrl,
			String savePath, String fileName, String saveName, String postFix,
			long addedTime, long lastMod, int visibility, int control,
			int status, long totalBytes, long currentBytes,
			boolean mediaScanned, long musicId) {

		mId = id;
		mTrackTitle = trackTitle;
		mArtist = artist;
		mAlbum = album;
		mArtistAvatar = singerImg;
		mLyricUrl = lyricUrl;
		mSavePath = savePath;
		mFileName = fileName;
		mSaveName = saveName;
		mPostFix = postFix;
		mLastMod = lastMod;
		mAddedTime = addedTime;
		mVisibility = visibility;
		mUserAction = control;
		mDownloadStatus = status;
		mTotalBytes = totalBytes;
		mCurrentBytes = currentBytes;
		mMediaScanned = mediaScanned;

	}

	public String getTrackTitle() {
		return mTrackTitle;
	}

	public String getAlbum() {
		return mAlbum;
	}

	public String getArtist() {
		return mArtist;
	}

	/**
	 * addDownload builds the on-disk path as save path + separator + file name + "." + postfix.
	 * For example, "music", "A - B" and "mp3" give "music/A - B.mp3".
	 */
	public String getFileName() {
		return mFileName;
	}

	public String getSavePath() {
		return mSavePath;
	}

	/**
	 * Neither the constructor nor update assigns mData, so this returns null unless mData was set
	 * directly.
	 */
	public String getFullPath() {
		return mData;
	}

	public String getPostFix() {
		return mPostFix;
	}

	public int getDownloadStatus() {
		return mDownloadStatus;
	}

	public long getMusicId() {
		return mMusicId;
	}

	public boolean isHD() {
		return mIsHD;
	}

	public boolean isLossless() {
		return mIsLossless;
	}

	public String getMusicVersion() {
		return mMusicVersion;
	}

	public String getLyricUrl() {
		return mLyricUrl;
	}

	public long getTotalBytes() {
		return mTotalBytes;
	}

	public long getCurrentBytes() {
		return mCurrentBytes;
	}

}
