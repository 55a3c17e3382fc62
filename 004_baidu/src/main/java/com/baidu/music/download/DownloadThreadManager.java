/*
 * Queues and runs music downloads. A background thread loads the stored download rows, newest
 * first, into a map keyed by song id. Pending entries wait in a list, and chooseToStart launches a
 * DownloadThread for the head of that list while the running count is below mMaxSize. Download
 * threads report back through mHandler; its finish and error branches free the slot, update the
 * controller and the download log, and call chooseToStart again so the queue keeps draining.
 * Pause, resume and delete move entries between queued and running by status value, cancelling any
 * thread. The map, the list and the running count are shared across threads, and both the list
 * build and chooseToStart lock on mContext.
 */
package com.baidu.music.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.baidu.music.download.db.DBConfig;
import com.baidu.music.download.db.DBHelper;
import com.baidu.music.helper.MediaScanner;
import com.baidu.music.helper.PreferencesHelper;
import com.baidu.music.log.DownloadLog;
import com.baidu.music.manager.InstantThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.utils.FileUtil;
import com.baidu.utils.LogUtil;
import com.baidu.utils.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class DownloadThreadManager implements MediaScanner.MediaScannerListener  {
    private static final String TAG = "DownloadThreadManager";
    /**
     * FIFO queue of entries waiting for a slot: addPendingEntry appends and chooseToStart always
     * takes index 0. It is wrapped as a synchronized list because handler callbacks, public
     * callers and the build thread all touch it.
     */
    private List<DownloadEntry> mPendingList = Collections
            .synchronizedList(new LinkedList<DownloadEntry>());
    /**
     * Every known entry keyed by mMusicId. It is filled by BuildListThread and
     * addToDownloadEntryMap, and it is the only lookup used by pause, resume and delete.
     */
    private Map<Long, DownloadEntry> mDownloadEntryMap = Collections
            .synchronizedMap(new HashMap<Long, DownloadEntry>());
    /**
     * Count of DownloadThreads started and not yet cancelled. startDownload raises it,
     * cancelDownloadThread lowers it (never below 0), and chooseToStart compares it with mMaxSize.
     */
    private volatile int mRunningThread = 0;
    private Context mContext;
    private DownloadController mDownloadController;
    /**
     * Concurrency cap; with the default of 1, each new download starts only after the running one
     * finishes, fails or is paused.
     */
    private int mMaxSize = 1; 
    BuildListThread mBuildListThread = null;
    private MediaScannerConnection mMediaScannerConnection;
    private DownloadLog mLogController;
    private Map<String, DownloadEntry> mScanFileMap;

    private static final int USER_BEHAVIOR_NONE = 0;
    private static final int USER_BEHAVIOR_CONTINUE = 1;
    private static final int USER_BEHAVIOR_PAUSE = 2;
    private int mUserBehavior = USER_BEHAVIOR_NONE;  
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this manager, so
	 * DownloadThread reports are handled there. arg1 carries the download id, arg2 a status and
	 * obj the entry.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            int downloadId = msg.arg1;
            int status = msg.arg2;
            DownloadEntry downloadInfo = null;
            // If obj has the wrong type, the exception is only logged and downloadInfo stays null.
            try {
                downloadInfo = (DownloadEntry) msg.obj;
            } catch (ClassCastException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "ClassCastException DownloadInfo : "
                        + e.getMessage());
            }
            switch (what) {
            case DownloadHelper.DOWNLOAD_MESSAGE_DATA_CHANGED:
                LogUtil.d(TAG, "++ handle DOWNLOAD_MESSAGE_DATA_CHANGED,");
                break;
            case DownloadHelper.DOWNLOAD_MESSAGE_PROGRESS_CHANGED:
                LogUtil.d(TAG, "++ handle DOWNLOAD_MESSAGE_PROGRESS_CHANGED,"
                        + "downloadId:" + downloadId);
                if (null != mDownloadController) {
                    mDownloadController
                            .onDownloadProgressChanged(downloadInfo);
                }
                break;
            // On finish, the thread is released first so that the chooseToStart call below sees a
            // free slot. The row matched by song_id then gets current_bytes set equal to
            // total_bytes, the final path and postfix, and status 200, before listeners are
            // notified.
            case DownloadHelper.DOWNLOAD_MESSAGE_PROGRESS_FINISH:
                LogUtil.d(TAG, " handle DOWNLOAD_MESSAGE_PROGRESS_FINISH id : "
                        + downloadInfo.mMusicId + "mData=" + downloadInfo.mData);
                cancelDownloadThread(downloadInfo);
                if (null != mDownloadController) {
                    StringBuilder where = new StringBuilder();
                    where.append("song_id");
                    where.append(" = " + downloadInfo.mMusicId);
                    ContentValues finishValue = new ContentValues();
                    finishValue.put("current_bytes",
                            downloadInfo.mTotalBytes);
                    finishValue.put("total_bytes",
                            downloadInfo.mTotalBytes);
                    finishValue.put("_data", downloadInfo.mData);
                    finishValue.put("postfix", downloadInfo.mPostFix);
                    finishValue.put("status",
                            200);
                    DownloadController.updateDownloadStatus(finishValue,
                            where.toString());
                    mDownloadController
                            .onDownloadDataChanged(downloadInfo,
                                    downloadInfo.getDownloadStatus());
                    mDownloadController
                            .onDownloadProgressChanged(downloadInfo);
                }
                // Example: with mMaxSize 1 and one running download, cancelDownloadThread brought
                // the count from 1 to 0, so this call starts the head of the queue.
                chooseToStart();
                mLogController.endDlAction(downloadInfo.mMusicId, true);
                mLogController.sendDlLog(downloadInfo.mMusicId);
                break;
            // The error path frees the slot and advances the queue just like finish. However, it
            // only passes the arg2 status to the controller, writes no row here, and ends the log
            // action with success false.
            case DownloadHelper.DOWNLOAD_MESSAGE_ERROR:
                cancelDownloadThread(downloadInfo);
                if (null != mDownloadController) {
                    mDownloadController
                            .onDownloadDataChanged(downloadInfo, status);
                }
                chooseToStart();
                mLogController.endDlAction(downloadInfo.mMusicId, false);
                mLogController.sendDlLog(downloadInfo.mMusicId);
                break;
            default:
                break;
            }
        };	
    };

	/**
	 * Starts the temp-file cleaner and the list-building thread. Both run concurrently with the
	 * caller, so the entry map may still be empty when the constructor returns.
	 */
	public DownloadThreadManager(Context context) {
		mContext = context;
		mLogController = DownloadLog.createInstance(mContext);
		mDownloadController = DownloadController.getInstance(mContext);
		if (mTempDataCleaner == null) {
			mTempDataCleaner = new TempDataCleaner();
			mTempDataCleaner.start();
		}
		buildListFromDB();
	}
	
	public void onMediaScannerConnected() {
		mMediaScannerConnection.connect();
	}
	
    TempDataCleaner mTempDataCleaner;
    /**
     * Asks the controller to trim stored downloads to DownloadHelper.MAX_DOWNLOADS; the returned
     * paths are then removed via FileUtil.clearFiles with DownloadHelper.TEMP.
     */
    private class TempDataCleaner extends Thread {
        @Override
        public void run() {
            ArrayList<String> tempFileList = trimDatabase();
            FileUtil.clearFiles(tempFileList, DownloadHelper.TEMP);
        }
    }	
	
	private ArrayList<String> trimDatabase() {
		return mDownloadController.trim(DownloadHelper.MAX_DOWNLOADS);
	}

    private boolean scanFile(final DownloadEntry di) {
        synchronized(this) {
            if (di == null) {
                return false;
            }
            String fileName = di.mData;
            LogUtil.d(TAG, "+++begin scanning file " + fileName);
            MediaScanner mediaScanner = new MediaScanner(mContext);
            mediaScanner.setMediaScannerListener(this);
            mediaScanner.scanFile(fileName, "media/*");

            di.mMediaScanned = true;
            LogUtil.d(TAG, "+++end scanning file " + fileName);
            if (!TextUtil.isEmpty(di.mUrlDigest)) {
                ContentValues values = new ContentValues();
                values.put("scanned", 1);
                StringBuilder where = new StringBuilder();
                where.append("url_md");
                where.append(" = \"");
                where.append(di.mUrlDigest);
                where.append("\"");
                DBHelper db = DBHelper.getInstance(mContext, DBHelper.DATABASE_NAME,
                        DBHelper.DATABASE_VERSION);
                db.update(DBConfig.DownloadItemColumns.getContentUri(), values, where.toString(), null);
            }
            return true;
        }
    }	
	
	@Override
	public void onScanCompleted(final String path, Uri uri) {
		LogUtil.d(TAG, "+++onScanCompleted,uri:" + uri);
        DownloadEntry downloadInfo = null;
        if (null != mScanFileMap && mScanFileMap.size() > 0) {
            for (DownloadEntry di : mScanFileMap.values()) {
                String fileName = di.mData;
                if (fileName != null && fileName.equals(path)) {
                    downloadInfo = di;
                    break;
                }
            }
        }
        if (downloadInfo == null) {
            LogUtil.d(TAG, "+++ downloadInfo == null onScanCompleted ");
            return;
        }
        removeDownloadInfo(downloadInfo);
        LogUtil.d(TAG, "downloadInfo.isExist>> " + downloadInfo.isExist);        
	}
	
	/**
	 * Deletes the rows whose url_md equals the entry's digest. Only when at least one row went
	 * away does it post DATA_CHANGED, and it first removes any queued DATA_CHANGED so that only
	 * one waits at a time; that handler branch only logs.
	 */
	private void removeDownloadInfo(DownloadEntry di) {
		if (di == null) {
			return;
		}
        StringBuilder where = new StringBuilder();
        where.append("url_md");
        where.append(" = \"");
        where.append(di.mUrlDigest);
        where.append("\"");
        DBHelper db = DBHelper.getInstance(mContext, DBHelper.DATABASE_NAME,
                DBHelper.DATABASE_VERSION);
        int deletedRows = db.delete(DBConfig.DownloadItemColumns.getContentUri(), where.toString(), null);
        if (deletedRows > 0 && mHandler != null) {
            Message msg = mHandler
                    .obtainMessage(DownloadHelper.DOWNLOAD_MESSAGE_DATA_CHANGED);
            msg.arg1 = di.mId;
            mHandler.removeMessages(DownloadHelper.DOWNLOAD_MESSAGE_DATA_CHANGED);
            mHandler.sendMessage(msg);
        }		
	}	
	
	
	private void buildListFromDB() {
		// The check and the creation share one lock, so at most one BuildListThread is ever
		// started per manager.
		synchronized (this) {
			if (mBuildListThread == null) {
				mBuildListThread = new BuildListThread();
				mBuildListThread.start();
			}
		}
	}
	
	private class BuildListThread extends Thread {
		
		public BuildListThread() {
			super("DownloadThreadManager");
		}
		
		/**
		 * Holding the mContext lock for the whole load makes chooseToStart block until the map has
		 * been rebuilt.
		 */
		public void run() {
			synchronized (mContext) {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				LogUtil.d(TAG, "+++buildListThread run begin!!");
                // Only the thread registered in mBuildListThread may rebuild the map; any other
                // instance throws.
                if (mBuildListThread != this) {
                    throw new IllegalStateException(
                            "++multiple BuildThreads in DownloadThreadManager");
                }
                mDownloadEntryMap.clear();
                String sortOrder = "added_time" + " DESC";
                DBHelper db = DBHelper.getInstance(mContext, DBHelper.DATABASE_NAME,
                        DBHelper.DATABASE_VERSION);
                Cursor cursor = db.query(DBConfig.DownloadItemColumns.getContentUri(), null, null, null,
                        sortOrder);
                // With a null cursor the map stays cleared and nothing is loaded.
                if (null == cursor) {
                    LogUtil.d(TAG, "+++update thread get null cursor!!");
                    return;
                }

                // On an empty result, moveToFirst leaves isAfterLast true, so the loop body never
                // runs.
                cursor.moveToFirst();
                boolean isAfterLast = cursor.isAfterLast();
                LogUtil.d(TAG, "isAfterLast : " + isAfterLast);
                LogUtil.d(TAG, "cursor.getCount() : " + cursor.getCount());
                for (; !isAfterLast; isAfterLast = cursor
                        .isAfterLast()) {
                    // Rows arrive newest first by added_time, so when several rows share a
                    // song_id, the newest is kept and the older ones are skipped by the
                    // containsKey test.
                    DownloadEntry info = getDownloadEntry(cursor);
                    // An entry added by a download started meanwhile is the live one; keep it.
                    if (info != null && !mDownloadEntryMap.containsKey(info.mMusicId)) {
                        addToDownloadEntryMap(info);
                    }
                    cursor.moveToNext();
                }
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
                LogUtil.d(TAG, "+++buildListThread run end!!");		
			}
		}		
	}
	
	/**
	 * Starts at most one download per call. Example: with mMaxSize 2, one running and queue [A,
	 * B], A starts and the count becomes 2; B waits until a finish, error, pause or resume calls
	 * this again.
	 */
	public void chooseToStart() {
		synchronized(mContext) {
			LogUtil.d(TAG, "in chooseToStart,running thread:"
		                + mRunningThread + " mMaxSize = " + mMaxSize);
		     if (mRunningThread >= mMaxSize) {
	                return;
	            }
                if (null == mPendingList || mPendingList.size() == 0) {
                    return;
                }
                DownloadEntry pendingInfo = mPendingList
                        .get(0);
                LogUtil.d(TAG, "pendingInfo = " + pendingInfo);
                startDownload(pendingInfo);			
		}
	}

    /**
     * The entry is dequeued before the count is raised, and its status 192 is written both in
     * memory and to the row by song id. mDownloadThread is set before start so that a later
     * cancelDownloadThread always finds the thread and lowers the count. Logging begins only after
     * the thread has started.
     */
    private void startDownload(DownloadEntry di) {
        LogUtil.d(TAG, "in startDownload " + "mRunningThread = "
                + mRunningThread + " mPendingList.size =  "
                + mPendingList.size());

        removePendingEntry(di);
        di.mDownloadStatus = 192;
        di.mUserAction = 0;
        DownloadController.updateDownloadStatus(di.mMusicId,
                192);

        mRunningThread++;
        DownloadThread downloader = new DownloadThread(mContext, di, mHandler);
        di.mDownloadThread = downloader;
        di.mHasActiveThread = true;
        downloader.start();

        long songId = mLogController.beginDlAction(di);
        mLogController.beginDlConnect(songId);
    }

	/**
	 * An unknown id is reported to the controller with 189 and returns false. A pausable entry is
	 * dequeued if pending, marked with user action 1 and status 193, and has its thread cancelled;
	 * chooseToStart then fills any slot that was freed. Any other status is reported with 210.
	 */
	public boolean pauseDownload(long songId) {
		DownloadEntry entry = mDownloadEntryMap.get(songId);
		if (entry == null) {
			LogUtil.d(TAG, "the music(id=" + songId + ")" + "  "
		                + "hasn't been download yet, so you can't do the pause operation");
			mDownloadController.onDownloadDataChanged(entry, 189); 
			return false;
		}
		
		int status = entry.getDownloadStatus();
		LogUtil.d(TAG, "in pause status = " + status);
		// Only downloading (192) or pending (190) entries can be paused
		if(status == 192 || status == 190){
            if(status == 190) {
                removePendingEntry(entry);           	
            }
			entry.mUserAction = 1;
			entry.mDownloadStatus = 193;
            cancelDownloadThread(entry);
            chooseToStart();
			return true;
		}else{
			LogUtil.d(TAG, "the invalidate status of the "
	                + " music(id=" + songId + ")");
			mDownloadController.onDownloadDataChanged(entry, 210); 
			return false;
		}
	}
	
    /**
     * The count drops only when the entry actually held a thread, so cancelling a queued entry, or
     * cancelling twice, leaves mRunningThread unchanged.
     */
    private void cancelDownloadThread(DownloadEntry entry) {
        entry.mHasActiveThread = false;

        if (null != entry.mDownloadThread) {
            entry.mDownloadThread.cancelTask();
            entry.mDownloadThread = null;

            mRunningThread--;
            if (mRunningThread < 0) {
                mRunningThread = 0;
            }
        }
    }	
	
	/**
	 * Statuses 190, 192, 200 and 201 are refused and reported with 211. Otherwise the entry
	 * becomes 190, any stale thread is cancelled, and it is queued. Example: an entry paused at
	 * 193 becomes 190, and with a free slot chooseToStart immediately sets it to 192.
	 */
	public boolean resumeDownload(long songId) {
		DownloadEntry entry = mDownloadEntryMap.get(songId);
		if (entry == null) {
			LogUtil.d(TAG, "the entry(id=" + songId + ") for resumeDownload is null");
			mDownloadController.onDownloadDataChanged(entry, 189);
			return false;
		}
		
		int status = entry.getDownloadStatus();
		LogUtil.d(TAG, "in resume status = " + status);
		if(status == 190 || status == 192 || status == 200 || status == 201){
			LogUtil.d(TAG, "the invalidate status of the "
	                + " music(id=" + songId + ")");
			mDownloadController.onDownloadDataChanged(entry, 211); 
			return false;
		}
		
		entry.mUserAction = 0;
		entry.mDownloadStatus = 190;
		cancelDownloadThread(entry);
		addPendingEntry(entry);
		chooseToStart();
		return true;	
	}
	
    /**
     * An unknown id does nothing. A known entry gets status 490 and user action 4, loses its
     * thread and its queue place, and has its temp file removed; no chooseToStart is called here,
     * so a freed slot is not refilled by this method.
     */
    public void deleteDownload(long songId, boolean clearEntryMap) {
        DownloadEntry di = mDownloadEntryMap.get(songId);
        if (di != null) {
            di.mDownloadStatus = 490;
            di.mUserAction = 4;
            cancelDownloadThread(di);
            if (clearEntryMap) {
                mDownloadEntryMap.remove(songId);
            }
            removePendingEntry(di);            
            removeTempFile(di);
        }        
    }
    
    /**
     * Builds the temp path as savePath + separator + saveName + TEMP_POSTFIX. An empty savePath
     * falls back to the preference directory, then to DEFAULT_DL_SUBDIR; an empty saveName falls
     * back to mFileName. Example: with savePath empty, the preference "/sdcard/music" and saveName
     * "a.mp3", the result is "/sdcard/music/a.mp3" plus TEMP_POSTFIX. The deletion runs as a job
     * on InstantThreadPool, not on the caller's thread.
     */
    private void removeTempFile(final DownloadEntry di) {
        final String filename = di.mFileName;
        String savePath = di.mSavePath;
        String saveName = di.mSaveName;
        if (TextUtil.isEmpty(savePath)) {
            LogUtil.d(TAG, "++savepath is null");
            String savePathFromFile = PreferencesHelper.getPreferences(mContext)
                    .getDownloadDirectory();
            if (savePathFromFile != null) {
                savePath = savePathFromFile;
            }else {
                savePath = DownloadHelper.DEFAULT_DL_SUBDIR;
            }
        }
        if (TextUtil.isEmpty(saveName)) {
            saveName = filename;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(savePath);
        sb.append(File.separator);
        sb.append(saveName);
        sb.append(DownloadHelper.TEMP_POSTFIX);
        final String tempFile = sb.toString();
        LogUtil.d(TAG, "+++savePath:" + savePath + " tempFile = "
                + tempFile);
        Job job = new Job() {
            @Override
            protected void run() {
                FileUtil.deleteFile(tempFile);
            }
        };
        job.setName("delete temp file job ");
        InstantThreadPool.submit(job);        
    }

	/**
	 * put replaces any earlier entry with the same mMusicId, so later lookups see only this
	 * object.
	 */
	public void addToDownloadEntryMap(DownloadEntry entry) {
		mDownloadEntryMap.put(entry.mMusicId, entry);
	}
	
	/**
	 * No range check is done. The new cap is applied on the next chooseToStart, and lowering it
	 * does not stop downloads that are already running.
	 */
	public void setMaxDownloadingSize(int maxSize){
		mMaxSize = maxSize;
	}
	
    /**
     * Reads the current row into a new entry, passing the columns in constructor order.
     * getColumnIndexOrThrow throws if a named column is missing. scanned becomes true only when
     * the stored value is exactly 1, and mHasActiveThread is false because a loaded row has no
     * thread yet.
     */
    private DownloadEntry getDownloadEntry(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        int status_col_id = cursor
                .getColumnIndexOrThrow("status");
        DownloadEntry info = new DownloadEntry(
                cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("url")),
                cursor.getString(cursor.getColumnIndexOrThrow("url_md")),
                cursor.getString(cursor.getColumnIndexOrThrow("track_title")),
                cursor.getString(cursor.getColumnIndexOrThrow("artist")),
                cursor.getString(cursor.getColumnIndexOrThrow("album")),
                cursor.getString(cursor.getColumnIndexOrThrow("singer_img")),
                cursor.getString(cursor.getColumnIndexOrThrow("lyric_url")),
                cursor.getString(cursor.getColumnIndexOrThrow("save_path")),
                cursor.getString(cursor.getColumnIndexOrThrow("file_name")),
                cursor.getString(cursor.getColumnIndexOrThrow("save_name")),
                cursor.getString(cursor.getColumnIndexOrThrow("postfix")),
                cursor.getLong(cursor.getColumnIndexOrThrow("added_time")),
                cursor.getLong(cursor
                        .getColumnIndexOrThrow("last_mod")),
                cursor.getInt(cursor
                        .getColumnIndexOrThrow("visibility")),
                cursor.getInt(cursor
                        .getColumnIndexOrThrow("control")),
                cursor.getInt(status_col_id),
                cursor.getLong(cursor
                        .getColumnIndexOrThrow("total_bytes")),
                cursor.getLong(cursor
                        .getColumnIndexOrThrow("current_bytes")),
                cursor.getInt(cursor
                        .getColumnIndexOrThrow("scanned")) == 1,
                cursor.getLong(cursor.getColumnIndexOrThrow("song_id")));
        info.mHasActiveThread = false;
        return info;
    }	
    /**
     * Clears the isPending flag before removal; List.remove matches by equals, so an entry that is
     * not queued changes nothing.
     */
    private void removePendingEntry(DownloadEntry entry) {
        if (null == mPendingList || entry == null) {
           return ;
        }
        entry.isPending = false;
        mPendingList.remove(entry);
    }
	
	/**
	 * isPending is set even when the entry ends up not being appended because it, or another entry
	 * for the same song, is already queued.
	 */
	public void addPendingEntry(DownloadEntry entry) {
		entry.isPending = true;
        if (mPendingList.contains(entry)) {
            return;
        }
        // Skip if another entry for the same song is already queued
        for (DownloadEntry pendingEntry : mPendingList) {
            if (pendingEntry.mMusicId == entry.mMusicId) {
                return;
            }
        }
        mPendingList.add(entry);
	}
	
    /**
     * Returns null when the map is empty or holds no entry for the id.
     */
    public DownloadEntry getDownloadEntry(long musicId) {
        DownloadEntry downloadInfo = null;
        if (null != mDownloadEntryMap
                && mDownloadEntryMap.size() != 0) {
            downloadInfo = mDownloadEntryMap.get(musicId);
        }
        return downloadInfo;
    }	
}
