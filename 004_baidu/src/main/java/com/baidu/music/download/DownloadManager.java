package com.baidu.music.download;

import android.content.Context;

import com.baidu.music.model.Music;
import com.baidu.utils.LogUtil;

/**
 * External interface of the download module
 * 
 */
public class DownloadManager {
    /**
     * Tag is set once in the static block below and used by every log line in this class.
     */
    private static String TAG;
    private static volatile DownloadManager instance;
    private DownloadController mDownloadController;

    /**
     * Returns the shared instance; only the first caller's context is used, and later contexts are
     * ignored.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        // The second null check inside the lock keeps two threads that both passed the first check
        // from each constructing an instance.
        synchronized (DownloadManager.class) {
            if (instance == null)
                instance = new DownloadManager(context);
        }
        return instance;
    }

    static {
        TAG = DownloadManager.class.getSimpleName();
    }

    protected DownloadManager(Context context) {
        mDownloadController = DownloadController.getInstance(context);
        // The controller's thread manager is set up once, when the single instance is built.
        mDownloadController.setThreadManager();
    }

    /**
     * Listener callback methods
     */
    public interface DownloadProgressListener {
        /**
         * download status change callback interface
         * 
         * @param musicId Download music ID
         * @param downloadStatus Download status
         */
        public void onDownloadStatusChanged(long musicId, int downloadStatus);

        /**
         * Notify the progress update
         * 
         * @param musicId Download music ID
         * @param downloadBytes Downloads downloaded size in bytes
         * @param totalBytes Download total size in bytes
         */
        public void onDownloadProgressChanged(long musicId, long downloadBytes, long totalBytes);
    }

    /**
     * Adding to the task queue download when you download
     * 
     * @param musicId Download music ID
     */
    public void addDownload(long musicId, boolean isHD) {
        // The public overload always passes isLossless as false; only this class can request a
        // lossless download.
        addDownload(musicId, isHD, false);
    }
    
    private void addDownload(long musicId, boolean isHD, boolean isLossless) {

        LogUtil.d(TAG, "in addDownload musicId = " + musicId
                + " isHD = " + isHD + " isLossless = " + isLossless);

        // Invalid ids are dropped silently, with no callback or status change.
        if (!Music.isValidId(musicId))
            return;

        mDownloadController.addDownload(musicId, isHD, isLossless);
    }

    /**
     * Set the maximum number of downloads
     */
    public void setMaxDownloadingSize(int size) {
        if (mDownloadController == null)
            return;

        mDownloadController.setMaxDownloadingSize(size);
    }

    /**
     * Delete downloaded and download tasks
     * 
     * @param musicId Download music ID
     */
    public void deleteDownload(long musicId) {

        LogUtil.d(TAG, "in deleteDownload musicId = " + musicId);

        if (!Music.isValidId(musicId))
            return;

        mDownloadController.deleteDownload(musicId);
    }

    /**
     * Pause downloading
     * 
     * @param musicId music id
     */
    public void pauseDownload(long musicId) {

        LogUtil.d(TAG, "in pauseDownload musicId = " + musicId);

        if (!Music.isValidId(musicId))
            return;

        mDownloadController.pauseDownload(musicId);
    }

    /**
     * To resume downloading
     * 
     * @param musicId music id
     */
    public void resumeDownload(long musicId) {

        LogUtil.d(TAG, "in resumeDownload musicId = " + musicId);

        if (!Music.isValidId(musicId))
            return;

        mDownloadController.resumeDownload(musicId);
    }

    /**
     * Set the music file save path
     * 
     * @param path Save the path
     */
    public void setSavePath(String path) {
        DownloadHelper.setDirPath(path);
    }

    /**
     * Get information downloaded entity
     * 
     * @param musicId music id
     */
    public DownloadEntry getDownloadEntryInfo(long musicId) {

        LogUtil.d(TAG, "in getDownloadEntryInfo musicId = " + musicId);

        // Returns null for an invalid id, the same as when the controller has no entry.
        if (!Music.isValidId(musicId))
            return null;

        return mDownloadController.getDownloadEntry(musicId);
    }

    /**
     * Add a listener for the download status
     * 
     * @param musicId music id
     * @param _listener A listener
     */
    public void addDownloadListener(long musicId, DownloadProgressListener _listener) {

        LogUtil.d(TAG, "in addListener musicId =" + musicId);

        // A null listener is ignored, so the controller never holds a null callback.
        if (!Music.isValidId(musicId) || _listener == null)
            return;

        mDownloadController.addListener(musicId, _listener);
    }

    /**
     * Delete the listener downloaded state
     * 
     * @param musicId music id
     */
    public void deleteDownloadListener(long musicId) {

        LogUtil.d(TAG, "in deleteDownloadListener musicId =" + musicId);

        if (!Music.isValidId(musicId))
            return;

        // Listeners are removed by music id only, so every listener registered for that id goes.
        mDownloadController.removeListener(musicId);
    }
}
