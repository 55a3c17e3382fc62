/*
 * Holds shared download settings and helpers that sort status codes by hundreds: 2xx is success,
 * 4xx is a client error, 5xx is a server error, and "completed" means success or either error. The
 * save directory can be replaced at runtime through setDirPath.
 */
package com.baidu.music.download;

import com.baidu.music.helper.ConfigurationHelper;

import java.io.File;

class DownloadHelper {
	public static final String TAG = "DownloadHelper";
	public static final int MAX_DOWNLOAD_THREADS = 5;
	public static final String NOTIFICAION_ID = "notify_id";
	public static final int DOWNLOAD_MESSAGE_LOAD_DATA_COMPLETED = 100;
	public static final int DOWNLOAD_MESSAGE_DATA_CHANGED = 101;
	public static final int DOWNLOAD_MESSAGE_STATUS_PAUSE = 102;
	public static final int DOWNLOAD_MESSAGE_PROGRESS_CHANGED = 103;
	public static final int DOWNLOAD_MESSAGE_PROGRESS_FINISH = 104;
	public static final int DOWNLOAD_MESSAGE_STATUS_RESUME = 105;
	public static final int DOWNLOAD_MESSAGE_STATUS_RUNNING = 106;
	public static final int DOWNLOAD_MESSAGE_ERROR = 107;

	public static final String FILENAME_SEQUENCE_SEPARATOR = "-";
	public static final String FILE_SEPARATOR = File.separator;
	/**
	 * Read again by each prepareDownload call, so a path set through setDirPath applies to rows
	 * inserted afterwards.
	 */
	public static String DEFAULT_DL_SUBDIR = ConfigurationHelper
			.getDefaultDownloadPath();
	/**
	 * Captured once when the class is initialized, so setDirPath does not change it.
	 */
	public static final File DOWNLOAD_DIRECTORY = new File(
			DEFAULT_DL_SUBDIR);
	public static final String TEMP_POSTFIX = ".temp";

	public static final String TEMP = "temp";

	public static final String DEFAULT_USER_AGENT = "BaiduMp3DownloadManager";

	public static final int MAX_DOWNLOADS = 30;

	public static final int BUFFER_SIZE = 4096;

    public static final int MIN_PROGRESS_STEP = 4096;

    public static final long MIN_PROGRESS_TIME = 1000;

    public static boolean isStatusError(int status) {
        return (status >= 400 && status < 600);
    }

    public static boolean isStatusClientError(int status) {
        return (status >= 400 && status < 500);
    }

    public static boolean isStatusServerError(int status) {
        return (status >= 500 && status < 600);
    }

    public static boolean isStatusSuccess(int status) {
        return (status >= 200 && status < 300);
    }

    public static boolean isStatusCompleted(int status) {
        // For example, 200 and 491 count as completed, 190 and 193 do not, and 601 or 602 fall
        // outside both ranges.
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }

	/**
	 * Set Downloads Save Path.
	 */
	public static void setDirPath(String dirPath) {
		DEFAULT_DL_SUBDIR = dirPath;
	}
}
