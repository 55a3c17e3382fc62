/*
 * Collects timing and metadata for each song download and turns each finished download into a log
 * URL that is sent later. A caller gets the single instance through createInstance. It then calls
 * beginDlAction, beginDlConnect, endDlConnect and endDlAction with the same song id, and finally
 * sendDlLog. Open records live in one map keyed by song id. Finished ones move, as built URL
 * strings, into a second map that endDlAction fills only while it holds fewer than ten. The URL
 * text comes from the shared LogHelper created in the constructor.
 */
package com.baidu.music.log;

import android.content.Context;

import com.baidu.music.download.DownloadEntry;
import com.baidu.utils.LogUtil;
import com.baidu.utils.TextUtil;

import java.util.HashMap;

public class DownloadLog {
	private static final String TAG = "DownloadLog";
	static Context mContext;
	boolean mIsBuildingCache;

	public static final String PARAM_SEP = "&";
	// 下载音乐列表里的专辑
	public static final String TAG_ALBUM = "album";
	// 下载音乐的来源如 我喜欢的，最近播放的等。同搜索列表
	public static final String TAG_SONG_FROM = "from";
	// 下载音乐的来源如 我喜欢的，最近播放的等。同搜索列表
	public static final String TAG_SONG_FROM2 = "from2";

	public static final String TAG_SONG_UID = "suid";
	public static final String TAG_SONG_VERSION = "svs";

	// 下载音乐的歌手
	public static final String TAG_SINGER = "singer";

	public static final String TAG_TRACK_TITLE = "title";
	// 下载连接时间
	public static final String TAG_CONNECT_TIME = "ct";
	public static final long MAX_CONNECT_TIME = 30000;
	public long mDownLoadConnectBegin = 0;// 毫秒
	public long mDownLoadConnectDuration = 0;// 连接时间，秒

	// 下载音乐和大小和下载时长
	public long mDownloadCostTime = 0;// 以秒为单位

	public static final String TAG_BEGIN_TIME = "st";

	private static DownloadLog mLogController;

	private static final int CACHE_DL_NUM = 10;
	private static LogHelper log = null;

	/**
	 * Sets the static context and LogHelper. Since createInstance builds only once, the first
	 * caller's context is the one kept.
	 */
	private DownloadLog(Context context) {
		mContext = context;
		log = LogHelper.createInstance(mContext);
	}

	public synchronized static DownloadLog createInstance(Context context) {
		if (null == mLogController) {
			mLogController = new DownloadLog(context);
		}
		return mLogController;
	}

	/**
	 * Open download records keyed by song id. A second beginDlAction for the same id replaces the
	 * earlier record.
	 */
	private HashMap<Long, DownloadAction> mDownloadActions = new HashMap<Long, DownloadAction>();
	/**
	 * Finished log URLs not yet sent, keyed by song id. endDlAction fills it and sendDlLog drains
	 * it.
	 */
	private HashMap<Long, String> mDlActionUrls = new HashMap<Long, String>();

	/**
	 * Holds one download's metadata and timings. Its state moves from NULL to CONNECT, DL and
	 * DL_DONE as connect and download events arrive.
	 */
	static class DownloadAction {

		private static final int DL_STATE_NULL = 0;
		private static final int DL_STATE_CONNECT = 1;
		private static final int DL_STATE_DL = 2;
		private static final int DL_STATE_DL_DONE = 3;

		public int mDlState = 0;
		public boolean mDlSuccess = true;
		public long mDlBeginTime = -1;
		public long mDlConnectBegin = 0;// 毫秒ms
		public long mDlConnectDuration = 0;// 秒s

		public long mDlSongUid = 0;
		public String mDlSongVersion;

		// 下载音乐的歌手
		public String mDlSinger = "";
		public String mDlTrackTitle = "";
		public String mDlAlbum = "";
		public String mDlFrom = "";
		public String mDlFrom2 = "";
		public long mBeginDlTime;
		public long mDlDuration;

		public DownloadAction() {
			mDlState = DL_STATE_NULL;
		}

		/**
		 * Connect start and begin time take the same instant. A successful endConnect later moves
		 * the begin time to the end of connecting.
		 */
		public void beginConnect() {
			long now = System.currentTimeMillis();
			mDlState = DL_STATE_CONNECT;
			mDlConnectBegin = now;
			mDlBeginTime = now;
		}

		public void endConnect(boolean success) {
			long now = System.currentTimeMillis();
			if (success) {
				mDlState = DL_STATE_DL;
				// A success with no prior beginConnect leaves the start at 0, so no duration can
				// be measured and the state falls back to NULL.
				if (mDlConnectBegin <= 0) {
					mDlState = DL_STATE_NULL;
					mDlBeginTime = 0;
					return;
				}

				if (now <= mDlConnectBegin) {
					mDlState = DL_STATE_NULL;
				} else {
					// Whole seconds, truncated: a connect from 10000 ms to 12500 ms gives 2. The
					// begin time then marks the start of the data transfer.
					mDlConnectDuration = (now - mDlConnectBegin) / 1000;
					mDlBeginTime = now;
				}
			} else {
				mDlState = DL_STATE_NULL;
				mDlBeginTime = 0;
			}
		}

		/**
		 * Always records the outcome, but only a download in DL state advances, and only to
		 * DL_DONE on success. Other states are just logged.
		 */
		public void endDlAction(boolean success) {
			mDlSuccess = success;
			if (mDlState == DL_STATE_DL) {
				LogUtil.d(TAG, "+++endDlAction,DL_STATE_DL");
				if (success) {
					mDlState = DL_STATE_DL_DONE;
				}
			} else if (mDlState == DL_STATE_CONNECT) {
				LogUtil.d(TAG, "+++endDlAction,DL_STATE_CONNECT");
			} else {
				LogUtil.d(TAG, "+++endDlAction,DL_STATE_NULL");
			}
		}
	}

	// 返回id如果是-1，则有错误
	public long beginDlAction(DownloadEntry entry) {
		// The returned id is the entry's music id and is the key every later call must pass. -1
		// marks only a null entry.
		if (null == entry) {
			return -1;
		}
		DownloadAction action = new DownloadAction();
		action.mDlSongUid = entry.getMusicId();
		action.mDlSongVersion = entry.getMusicVersion();
		action.mDlSinger = entry.getArtist();
		action.mDlAlbum = entry.getAlbum();
		action.mDlTrackTitle = entry.getTrackTitle();
		// endDlAction measures the total duration from this time, not from the connect times.
		action.mBeginDlTime = System.currentTimeMillis();

		mDownloadActions.put(Long.valueOf(action.mDlSongUid), action);
		return action.mDlSongUid;
	}

	public void endDlAction(long songId, boolean success) {
		DownloadAction action = mDownloadActions.get(songId);
		if (null == action) {
			return;
		}
		action.endDlAction(success);
		if (null == mDlActionUrls) {
			mDlActionUrls = new HashMap<Long, String>();
		}

		// 缓存已满，不再保存
		if (mDlActionUrls.size() >= CACHE_DL_NUM) {
			// With ten URLs already waiting, this record gets no URL and stays in the open map.
			return;
		}

		// Elapsed seconds since beginDlAction, truncated: 65400 ms gives 65.
		action.mDlDuration = (System.currentTimeMillis() - action.mBeginDlTime) / 1000;

		String params = getDlParams(action);
		if (TextUtil.isEmpty(params)) {
			return;
		}
		StringBuilder buffer = new StringBuilder();
		// 1.common构建通用url
		buffer.append(log.getCommonUrl());
		// 2.各种参数组装
		buffer.append(params);

		// Replaces any unsent URL stored earlier for the same song, then drops the open record.
		mDlActionUrls.put(Long.valueOf(songId), buffer.toString());

		mDownloadActions.remove(songId);
	}

	public void beginDlConnect(long songId) {
		DownloadAction action = mDownloadActions.get(songId);
		if (null == action) {
			return;
		}
		action.beginConnect();
	}

	public void endDlConnect(long songId, boolean success) {
		DownloadAction action = mDownloadActions.get(songId);
		if (null == action) {
			return;
		}
		action.endConnect(success);
	}

	public void sendDlLog(long songId) {
		String url = mDlActionUrls.get(songId);
		if (TextUtil.isEmpty(url)) {
			return;
		}
		// Removed before sending, so a stored URL is passed to sendLog at most once.
		mDlActionUrls.remove(songId);
		LogUtil.d(TAG, "++++sendDlLog, songId;" + songId + " url = " + url);
		log.sendLog(url, "download");
	}

	private String getDlParams(DownloadAction action) {
		if (null == action) {
			return "";
		}
		// Appends fifteen LogHelper-formatted fields in a fixed order, each preceded by the
		// separator, so the result can follow the common URL directly. The lossless flag is always
		// sent as false.
		StringBuilder buffer = new StringBuilder();
		buffer.append(PARAM_SEP);
		buffer.append(log.getAction(LogHelper.ACTION_DOWNLOAD_TYPE));
		buffer.append(PARAM_SEP);
		buffer.append(log.getSongUid(Long.toString(action.mDlSongUid)));
		buffer.append(PARAM_SEP);
		buffer.append(log.getSongVersion(action.mDlSongVersion));
		buffer.append(PARAM_SEP);
		buffer.append(log.getSinger(action.mDlSinger));

		buffer.append(PARAM_SEP);
		buffer.append(log.getTrackTitle(action.mDlTrackTitle));
		buffer.append(PARAM_SEP);
		buffer.append(log.getAlbum(action.mDlAlbum));
		buffer.append(PARAM_SEP);
		buffer.append(log.getDuration(action.mDlDuration));
		buffer.append(PARAM_SEP);
		buffer.append(log.getSuccess(action.mDlSuccess));

		buffer.append(PARAM_SEP);
		buffer.append(log.getFrom(action.mDlFrom));
		buffer.append(PARAM_SEP);
		buffer.append(log.getFrom2(action.mDlFrom2));
		buffer.append(PARAM_SEP);
		buffer.append(log.getConnectTime(action.mDlConnectDuration));
		buffer.append(PARAM_SEP);
		buffer.append(log.getBeginTime(action.mDlBeginTime));
		buffer.append(PARAM_SEP);
		buffer.append(log.isLossless(false));
		buffer.append(PARAM_SEP);
		buffer.append(log.getFactory());
		buffer.append(PARAM_SEP);
		buffer.append(log.getSdkVersion());
		return buffer.toString();
	}

}
