/*
 * Coordinates song downloads. It decides from an entry's status whether to skip, restart or queue
 * a song. It resolves new songs through the online music manager, writes each download as a row in
 * the downloads database, and hands entries to a thread manager that runs them. Listeners are
 * keyed by song id and receive status and progress callbacks. Status updates and deletes by song
 * id go to the thread pool as jobs, while the insert in prepareDownload and the query and delete
 * in trim run on the calling thread. setThreadManager must be called before addDownload or
 * getDownloadEntry, because both use the thread manager directly.
 */
package com.baidu.music.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.java.HashMap;
import com.baidu.music.download.db.DBConfig;
import com.baidu.music.download.db.DBHelper;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.InstantThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicFile;
import com.baidu.music.onlinedata.MusicManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.utils.LogUtil;
import com.baidu.utils.MD5Util;
import com.baidu.utils.TextUtil;

import java.io.File;
import java.util.ArrayList;

class DownloadController {
	private static final String TAG = "DownloadController";
	public static final int DOWNLOAD_STATE_UNDOWNLOADED = -1;
	public static final int DOWNLOAD_STATE_DOWNLOADING = 0;
	public static final int DOWNLOAD_STATE_DOWNLOADED = 1;

	/**
	 * Callbacks look up only the listener registered under the entry's mMusicId, so a listener
	 * hears about exactly one song.
	 */
	private HashMap<Long, DownloadManager.DownloadProgressListener> mDownloadListeners = new HashMap<Long, DownloadManager.DownloadProgressListener>();

	private static DownloadController mInstance;
	/**
	 * Static and assigned only by the constructor, which runs once, so later getInstance calls
	 * ignore their context argument; the static updateDownloadStatus jobs read it too.
	 */
	private static Context mContext;
	private DownloadThreadManager mThreadManager = null;

	/**
	 * Creates the thread manager on the first call only; repeated calls keep the existing one and
	 * its state.
	 */
	void setThreadManager() {
		if (mThreadManager == null) {
			mThreadManager = new DownloadThreadManager(mContext);
		}
	}

	private DownloadController(Context context) {
		mContext = context;
	}

	public static synchronized DownloadController getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DownloadController(context);
		}

		return mInstance;
	}

	/*
	 * add DownloadListener instance to Download,notify the status is latest
	 */
	public void addListener(long songId, DownloadManager.DownloadProgressListener listener) {
		mDownloadListeners.put(songId, listener);
	}

	/*
	 * remove DownloadListener instance from Download
	 */
	public void removeListener(long songId) {
		mDownloadListeners.remove(songId);
	}

	/*
	 * when the downloadinfo is changed, tell those who listen to this change
	 */
	public void onDownloadDataChanged(DownloadEntry downloadInfo, int status) {
		// A null entry is logged and dropped, so no listener is told anything.
		if (downloadInfo == null) {
			LogUtil.d(TAG, "onDownloadDataChanged downloadInfo == null");
			return;
		}
		LogUtil.d(TAG, "onDownloadDataChanged songId="
				+ downloadInfo.mMusicId);
		DownloadManager.DownloadProgressListener listener = mDownloadListeners
				.get(downloadInfo.mMusicId);
		if (listener != null) {
			listener.onDownloadStatusChanged(downloadInfo.mMusicId, status);

		}
	}

	/*
	 * the progress is changed, tell those who listen to this change
	 */
	public void onDownloadProgressChanged(DownloadEntry downloadInfo) {
		if (downloadInfo == null) {
			LogUtil.d(TAG, "onDownloadProgressChanged downloadInfo == null");
			return;
		}
		DownloadManager.DownloadProgressListener listener = mDownloadListeners
				.get(downloadInfo.mMusicId);
		if (listener != null) {
			listener.onDownloadProgressChanged(downloadInfo.mMusicId,
					downloadInfo.mCurrentBytes, downloadInfo.mTotalBytes);
		}
	}

	// 删除下载记录
	public void deleteDownload(final long songId, boolean clearEntryMap) {
		// The row delete runs later on the pool, while the thread manager is told immediately, so
		// the row can still exist for a moment after this method returns.
		Job job = new Job() {

			@Override
			protected void run() {
				// 删除本地记录

				StringBuilder where = new StringBuilder();
				where.append("song_id");
				where.append(" = ");
				where.append(songId);

				DBHelper helper = DBHelper.getInstance(mContext,
						DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION);
				helper.delete(DBConfig.DownloadItemColumns.getContentUri(),
						where.toString(), null);
			}
		};

		job.setName("deleteDownload thread  : songId = " + songId);
		InstantThreadPool.submit(job);

		// Before setThreadManager has run, only the database row is removed.
		if (mThreadManager != null) {
			mThreadManager.deleteDownload(songId, clearEntryMap);
		}

	}

	public void deleteDownload(final long songId) {
		// The short form always clears the entry from the thread manager's map as well.
		deleteDownload(songId, true);
	}

	/*
	 * Download the song
	 */
	public synchronized void addDownload(final long songId, boolean isHD,
			boolean isLossless) {

		// The method is synchronized, so the check-then-queue steps of concurrent calls on this
		// instance never interleave.
		DownloadEntry de = getDownloadEntry(songId);
		if (de != null) {
			// 首先判断下载管理的map中是否已经下载过，若已下载则不再下载
			switch (de.mDownloadStatus) {
			// Status 189 on a known entry is treated as an error, and nothing is queued.
			case 189: // not downloaded
				LogUtil.d(TAG, "error in the status of STATUS_UNDOWNLOADED");
				return;
			// A 190 entry already flagged pending is left alone; otherwise control falls into the
			// running check, so 190 with isPending false but isRunning true still returns.
			case 190: // pending
				if (de.isPending) {
					LogUtil.d(TAG, "the entry id= (" + songId
							+ ")is pending ");
					return;
				}
				// falls through to the running check
			case 192: // running
				if (de.isRunning) {
					LogUtil.d(TAG, "the entry id= (" + songId
							+ ")is running ");
					return;
				}
				break;
			// For 200 or 201 the file at savePath + separator + fileName + "." + postFix is
			// checked. If it is present, listeners get 201 and nothing restarts; if it is gone,
			// the stale record is deleted and a fresh download begins.
			case 200: // success
			case 201: // exist
				// 检查文件是否存在
				StringBuilder filePath = new StringBuilder();
				filePath.append(de.getSavePath())
						.append(DownloadHelper.FILE_SEPARATOR).append(de.getFileName())
						.append(".").append(de.getPostFix());
				String pathString = filePath.toString();
				File file = new File(pathString);
				if (file.exists()) {
					onDownloadDataChanged(de, 201);
					return;

				} else {
					deleteDownload(songId);
					newDownload(songId, isHD, isLossless);
					return;
				}
			default:
				break;
			}

			// Reached by any other status (for example 193 after a pause) or by 190/192 entries
			// not flagged active: the row is marked pending, the entry is queued, and the thread
			// manager is asked to start work.
			updateDownloadStatus(songId, 190);
			mThreadManager.addPendingEntry(de);
			mThreadManager.chooseToStart();
		} else {
			// Songs the thread manager does not know are resolved online first.
			newDownload(songId, isHD, isLossless);
		}
	}

	/**
	 * Builds a bare entry and asks the music manager for the song details asynchronously; every
	 * later step happens in the callback. The quality argument is 2 for lossless and 0 otherwise.
	 */
	private void newDownload(long songId, boolean isHD, boolean isLossless) {
		final DownloadEntry de = new DownloadEntry();
		de.mUrlDigest = MusicHelper.getSongUrlDigest(songId, isHD);
		de.mMusicId = songId;
		de.mIsHD = isHD;
		de.mIsLossless = isLossless;
		MusicManager mm = OnlineManagerEngine.getInstance(mContext)
				.getMusicManager(mContext);

		mm.getMusicAsync(songId, isHD, isLossless ? 2
				: 0, new MusicManager.MusicListener() {

			// entry and de name the same object, so updates through either are seen by both.
			DownloadEntry entry = de;

			@Override
			public void onGetMusic(Music music) {
				// Each early exit reports one status and writes no row: 500 for no music or no
				// file link, 601 for copy type "3", 602 for a refused lossless request, 491 for an
				// invalid song.
				if (music == null) {
					LogUtil.d(TAG, "onGet music is null ");
					onDownloadDataChanged(entry, 500);
					return;
				}

				// copy type "3": the song can't be included
				if ("3".equals(music.mCopyType)) {
					onDownloadDataChanged(de, 601);
					return;
				}

				if (isLossless) {
					if (music.getErrorCode() == BaseObject.INVALIDE_FACTORY_FOR_LOSSLESS) {
						LogUtil.d(TAG, "sorry, you don't have the authority to download  the lossless music");
						onDownloadDataChanged(de, 602);
						return;
					}
				}

				if (!music.isValid()) {
				     LogUtil.d(TAG, "music.id is null ");
					onDownloadDataChanged(de, 491);
					return;
				}
				entry.mMusic = music;

				MusicFile mf = MusicHelper.selectURL(music.getItems(), isHD,
						isLossless);
				if (mf == null || TextUtil.isEmpty(mf.mFileLink)) {
					onDownloadDataChanged(entry, 500);
					return;
				}
				entry.mUrl = mf.mFileLink;
				// Long.parseLong throws if mFileSize is null or not a decimal number.
				entry.mTotalBytes = Long.parseLong(mf.mFileSize);
			    entry.mPostFix = mf.mFileExt;

				// prepareDownload inserts the row and copies its row id into entry.mId, which the
				// check below relies on.
				prepareDownload(entry);
				// without a row id the insert failed and 491 was already sent
				if (entry.mId <= 0) {
					return;
				}
				mThreadManager.addToDownloadEntryMap(entry);
				mThreadManager.addPendingEntry(de);
				mThreadManager.chooseToStart();
			}
		});
	}

	/**
	 * Does nothing until setThreadManager has run.
	 */
	public void setMaxDownloadingSize(int maxDownloads) {
		if (mThreadManager == null) {
			return;
		}
		mThreadManager.setMaxDownloadingSize(maxDownloads);
	}

	/**
	 * Matches rows by song id; songId 42 gives the filter "song_id = 42".
	 */
	public static void updateDownloadStatus(long songId, int status) {
		StringBuilder where = new StringBuilder();
		where.append("song_id");
		where.append(" = " + songId);

		ContentValues values = new ContentValues();
		values.put("status", status);
		updateDownloadStatus(values, where.toString());
	}

	public static void updateDownloadStatus(final ContentValues values,
			final String where) {
		// Stamps last_mod on the caller's own values object before the job is queued; the update
		// itself runs later on the pool.
		values.put("last_mod", System.currentTimeMillis());

		Job job = new Job() {

			@Override
			protected void run() {
				DBHelper helper = DBHelper.getInstance(mContext,
						DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION);
				helper.update(DBConfig.DownloadItemColumns.getContentUri(), values,
						where, null);
			}
		};

		job.setName("updateDownloadStatus thread  : " + where);
		InstantThreadPool.submit(job);
	}

	/**
	 * The song id comes from music.mId (parsed, so it must be numeric), not from the entry. The
	 * local file name is built from artist, album and title, and save_name is its MD5. The insert
	 * runs synchronously on the caller's thread.
	 */
	private void prepareDownload(DownloadEntry entry) {
		final Music music = entry.mMusic;
		if (music == null) {
			return;
		}

		long songId = Long.parseLong(music.mId);
		String url = entry.mUrl;
		String title = music.mTitle;
		String dir = DownloadHelper.DEFAULT_DL_SUBDIR;

		String artist = music.mArtist;
		String album = music.mAlbumTitle;
		String pic = music.mPicBig;
		String localName = MusicHelper.generateFileName(artist, album, title,
				null);
		String fileDigest = MD5Util.encode(localName);
        LogUtil.d("SongFileName", "fileName : " + localName);

		String lyric = "";
        entry.mFileName = localName;

		long time = System.currentTimeMillis();

		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("url_md", entry.mUrlDigest);
		values.put("album", album);
		values.put("artist", artist);
		values.put("singer_img", pic);
		values.put("track_title", title);
		values.put("lyric_url", lyric);
		values.put("save_path", dir);
		values.put("save_name", fileDigest);
		values.put("file_name", localName);
		values.put("added_time", time);
		values.put("last_mod", time);
		// pending
		values.put("status", 190);

		// downloads but no notification or UI
		values.put("visibility", 1);

		values.put("song_id", songId);

		DBHelper helper = DBHelper.getInstance(mContext,
				DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION);
		Uri rowUri = helper.insert(DBConfig.DownloadItemColumns.getContentUri(),
				values);

		// mId stays unset here, which is how newDownload knows to stop after the 491 report.
		if (rowUri == null) {
			LogUtil.d(
					TAG,
					"prepareDownload error songId : " + songId
							+ " row id : " + rowUri);
			onDownloadDataChanged(entry, 491);
			return;
		} else {

			// The row id is narrowed to int when stored in mId.
			long rowId = ContentUris.parseId(rowUri);
			LogUtil.d(TAG, "prepareDownload songId : " + songId
					+ " row idxxx : " + rowId);

			if (entry != null) {
				// update leaves the url, digest and music id as they are, while status becomes 190
				// and visibility 1 to match the inserted row.
				entry.update((int) rowId, url, entry.mUrlDigest, title, artist, album, pic, lyric,
						dir, localName, fileDigest, entry.mPostFix, time, time, 1, 0,
						190, 0, 0, false, songId);

			}
		}

	}

	public void pauseDownload(long songId) {
		LogUtil.d(TAG, "pauseDownload songId : " + songId);
		if (mThreadManager == null) {
			return;
		}
		// The database is touched only when the thread manager reports that it paused the song.
		if (!mThreadManager.pauseDownload(songId)) {
			return;
		}
		// only a running (192) download becomes paused by app (193)
		StringBuilder where = new StringBuilder();
		where.append("song_id");
		where.append(" = " + songId);
		where.append(" AND status");
		where.append(" = 192");

		ContentValues values = new ContentValues();
		values.put("status", 193);
		updateDownloadStatus(values, where.toString());
	}

	/*
	 * resume Download
	 */
	public void resumeDownload(long songId) {
		if (mThreadManager == null) {
			return;
		}
		// The row is marked pending (190) only if the thread manager accepted the resume.
		if (!mThreadManager.resumeDownload(songId)) {
			return;
		}
		updateDownloadStatus(songId, 190);
	}

	/**
	 * Finished rows (status >= 200) come back oldest last_mod first, and the first count −
	 * maxDownloads are collected. With 35 rows and a limit of 30, five rows are removed. A single
	 * call never collects more than maxDownloads rows. Only the rows are deleted; the _data paths
	 * are returned so the caller can deal with the files. The return value is null if the query
	 * yields no cursor.
	 */
	public ArrayList<String> trim(int maxDownloads) {
		ArrayList<String> paths = new ArrayList<String>();

		Cursor cursor = null;
		DBHelper dbHelper = DBHelper.getInstance(DownloadController.mContext,
				DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION);
		cursor = dbHelper.query(DBConfig.DownloadItemColumns.getContentUri(),
				new String[] { "_id", "_data" }, "status >= 200", null,
				"last_mod");

		if (cursor == null) {
			LogUtil.d(TAG, "++++null cursor in trimDatabase ");
			return null;
		}

		LogUtil.d(TAG, "++++trim cursor.getCount() : " + cursor.getCount());
		ArrayList<Long> idArr = new ArrayList<Long>();
		if (cursor.moveToFirst()) {
			int numDelete = cursor.getCount() - maxDownloads;
			int colId = cursor
					.getColumnIndexOrThrow("_id");
			int colPath = cursor
					.getColumnIndexOrThrow("_data");
			while (numDelete > 0) {
				idArr.add(cursor.getLong(colId));
				paths.add(cursor.getString(colPath));
				if (idArr.size() < maxDownloads) {
					if (cursor.moveToNext()) {
						numDelete--;
						continue;
					} else {
						break;
					}
				} else {
					break;
				}
			}
		}

		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		LogUtil.d(TAG, "+++trimDatabase,delete size;" + idArr.size());

		// Construct SQL queries to use
		StringBuilder sb = new StringBuilder();
		if (idArr.size() > 0) {
			// Builds a filter such as "_id IN(3,7,9)" from the collected ids.
			sb.append("_id").append(" IN(");
			for (int i = 0; i < idArr.size(); ++i) {
				sb.append(idArr.get(i));
				if (i != idArr.size() - 1) {
					sb.append(",");
				}
			}
			sb.append(")");

			LogUtil.d(TAG, "+++trimDatabase,sql:" + sb.toString());

			dbHelper.delete(DBConfig.DownloadItemColumns.getContentUri(),
					sb.toString(), null);
		}
		return paths;
	}

	/**
	 * Requires setThreadManager to have run first.
	 */
	public DownloadEntry getDownloadEntry(long songId) {
		return mThreadManager.getDownloadEntry(songId);
	}
}
