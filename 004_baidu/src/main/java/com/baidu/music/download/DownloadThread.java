/*
 * Downloads one entry's file on a background thread over HTTP, writing into a temporary file
 * beside the target and renaming it when the body ends. run() resumes from an existing temporary
 * file with a Range request, or else checks storage and creates the file through generateSaveFile
 * and records the size with updateDatabase. Progress, completion and errors are posted to the
 * supplied Handler through sendDownloadMessage. cancelTask() sets a flag that the read loop polls.
 * The thread shares the DownloadEntry object with the Handler's side, updating its byte counts,
 * status and running flags as it goes.
 */
package com.baidu.music.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;

import com.baidu.music.download.db.DBConfig;
import com.baidu.music.download.db.DBHelper;
import com.baidu.music.net.HttpHelper;
import com.baidu.utils.LogUtil;
import com.baidu.utils.TextUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class DownloadThread extends Thread {
    private static final String TAG = "DownloadThread";
    /**
     * Used to write the download info into the database
     */
    private DBHelper mDownloadDatabaseHelper;
    /**
     * Each thread owns its own client; the finally block in run() shuts its connection manager
     * down, so the client serves only a single run.
     */
    private final DefaultHttpClient mHttpClient = HttpHelper.createHttpClient();
    // Whether to cancel the download
    volatile boolean mIsCancel;
    private Context mContext;
    private DownloadEntry mDownloadEntry;
    /**
     * Downloading and the main thread of communication, when the download
     * status into the message queue
     */
    private Handler mHandler;

    /**
     * Only stores its arguments and looks up the database helper; nothing is opened until run()
     * executes on the new thread.
     */
    public DownloadThread(Context context, DownloadEntry info, Handler handler) {
        mContext = context;
        mDownloadDatabaseHelper = DBHelper.getInstance(mContext, DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION);
        mDownloadEntry = info;
        mHandler = handler;
    }

    /**
     * Bundles what generateSaveFile produces: an empty mFileName means failure, and mStatus then
     * holds the error status to report; on success mStream is already open for appending.
     */
    class DownloadFileInfo {
        String mFileName;
        FileOutputStream mStream;
        int mStatus;

        public DownloadFileInfo(String fileName, FileOutputStream stream, int status) {
            mFileName = fileName;
            mStream = stream;
            mStatus = status;
        }
    }

    @Override
    public void run() {
        // isRunning stays true until the finally block clears it, whichever way run() exits.
        mDownloadEntry.isRunning = true;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Starting value of the status; each failure path below overwrites it before reporting.
        int finalStatus = 491;
        // Defined here due to exception returns
        String filename = "";
        String savePath = "";
        String saveName = "";
        String postFix = "";
        String tempFile = "";
        FileOutputStream stream = null;
        PowerManager.WakeLock wakeLock = null;
        // Row URI for this entry, built from mId rather than the music id; it is used only when a
        // fresh download writes its file name and size.
        Uri uri = ContentUris.withAppendedId(DBConfig.DownloadItemColumns.getContentUri(), mDownloadEntry.mId);
        LogUtil.d(TAG, "+++DownloadThread,run,id:" + mDownloadEntry.mMusicId);
        try {
            boolean continuingDownload = false;
            String contentLength = null;
            byte[] buffer = new byte[DownloadHelper.BUFFER_SIZE];
            int bytesHadDownload = 0;

            // hold a wake lock while downloading
            wakeLock = acquireWakeLock();

            // get download params
            filename = mDownloadEntry.mFileName;
            savePath = mDownloadEntry.mSavePath;
            saveName = mDownloadEntry.mSaveName;
            postFix = mDownloadEntry.mPostFix;
            if (TextUtil.isEmpty(savePath)) {
                savePath = DownloadHelper.DEFAULT_DL_SUBDIR;
                LogUtil.d(TAG, "savepath is null,use the default save path :" + savePath);
            }
            if (TextUtil.isEmpty(saveName)) {
                saveName = filename;
            }
            // The temporary path is savePath plus saveName (or the file name when no save name is
            // set) plus TEMP_POSTFIX; its presence decides between resuming and starting fresh.
            tempFile = savePath + File.separator + saveName + DownloadHelper.TEMP_POSTFIX;

            // judge whether temp file already exist;
            LogUtil.d(TAG, "check temp file :" + tempFile);
            File tempFileHandler = new File(tempFile);
            if (tempFileHandler.exists()) {
                continuingDownload = true;
                long fileLength = tempFileHandler.length();
                LogUtil.d(TAG, "tempFile exist and the fileLength:" + fileLength);
                // open with append
                stream = new FileOutputStream(tempFile, true);
                // The existing temporary file's length is the resume offset, e.g. a 5000-byte file
                // means the next byte wanted is at offset 5000 and progress counting also starts
                // from 5000.
                bytesHadDownload = (int) fileLength;
                // On resume no Content-Length is read from the response, so the known total comes
                // from the entry; a total of -1 leaves contentLength null.
                if (mDownloadEntry.mTotalBytes != -1) {
                    contentLength = Long.toString(mDownloadEntry.mTotalBytes);
                }
            } else {
                LogUtil.d(TAG, "tempFile is  not exist,");
                File dest = tempFileHandler.getParentFile();
                if (!dest.exists()) {
                    dest.mkdirs();
                }
            }

            // used to mark the bytesNotified value of the last update
            int bytesNotified = bytesHadDownload;

            // Zero lets the first progress message go out as soon as the byte threshold is passed,
            // since the time test then always holds.
            long timeLastNotification = 0;
            String url = mDownloadEntry.mUrl;
            LogUtil.d(TAG, "mDownloadEntry.mUrl = " + mDownloadEntry.mUrl);
            HttpGet request = new HttpGet(url);

            // With 5000 bytes on disk the header is "bytes=5000-", asking only for the remainder,
            // which is why a resumed request must answer 206 below.
            if (continuingDownload) {
                request.addHeader("RANGE", "bytes=" + bytesHadDownload + "-");

            }
            // Connect the server
            HttpResponse response = mHttpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            LogUtil.d(TAG, "http response,statusCode:" + statusCode);
            // A fresh download needs 200 and a resumed one needs 206; anything else aborts the
            // request and ends the run after one error message.
            if ((!continuingDownload && statusCode != 200) || (continuingDownload && statusCode != 206)) {
                LogUtil.d(TAG, "+++http error " + statusCode + " for " + url);

                if (DownloadHelper.isStatusError(statusCode)) {
                    finalStatus = statusCode;
                } else if (continuingDownload && statusCode == 200) {
                    finalStatus = 412;
                } else {
                    finalStatus = 494;
                }
                request.abort();
                sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_ERROR, finalStatus);
                return;

            }

            LogUtil.d(TAG, "+++received response for " + url + ",continuingDownload:" + continuingDownload);

            // Only a fresh download reads Content-Length, creates the file and records the name
            // and size; a resumed one already has these.
            if (!continuingDownload) {
                Header header = response.getFirstHeader("Content-Length");
                if (header != null) {
                    contentLength = header.getValue();
                }
                // content length is needed
                if (contentLength == null) {
                    // Without a Content-Length the free-space check and total size cannot be
                    // computed, so the download stops here with status 411.
                    finalStatus = 411;
                    LogUtil.d(TAG, "content length is zero");
                    sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_ERROR, finalStatus);
                    return;
                }

                // generate the full filename
                DownloadFileInfo fileInfo = generateSaveFile(savePath, saveName, DownloadHelper.TEMP_POSTFIX,
                        contentLength != null ? Integer.parseInt(contentLength) : 0);
                // An empty file name is generateSaveFile's failure signal; its status is passed on
                // unchanged as the error.
                if (TextUtil.isEmpty(fileInfo.mFileName)) {
                    finalStatus = fileInfo.mStatus;
                    request.abort();
                    LogUtil.d(TAG, "error: generateSaveFile,error,status:" + finalStatus);
                    sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_ERROR, finalStatus);
                    return;
                }
                // The returned name can differ from the tempFile built above, because
                // generateSaveFile may append a time suffix when the file already exists; later
                // writes and the rename use this returned path.
                tempFile = fileInfo.mFileName;
                stream = fileInfo.mStream;
                LogUtil.d(TAG, "writing " + url + " to " + tempFile);
                // write the filename to database
                updateDatabase(filename, postFix, uri, contentLength);
            }

            // read the data
            InputStream entityStream = response.getEntity().getContent();
            // The loop ends either at end of stream, which finalises the file, or when
            // cancelTask() sets the flag; on cancel the partial temporary file stays on disk, so a
            // later run resumes from its length.
            while (!mIsCancel) {
                int bytesRead = entityStream.read(buffer);
                if (bytesRead != -1) {
                    // write to file.
                    try {
                        if (stream == null) {
                            stream = new FileOutputStream(tempFile, true);
                        }
                        stream.write(buffer, 0, bytesRead);
                    } catch (IOException ex) {
                        LogUtil.d(TAG, "write file error,ex:" + ex.toString());
                        finalStatus = 492;
                        // Only this exact exception message turns the write failure into status
                        // 498; every other write error reports 492.
                        if ("No space left on device".equals(ex.getMessage())) {
                            // user cannot differ between file error , set
                            // "disk is full" here
                            finalStatus = 498;
                        }

                        sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_ERROR, finalStatus);
                        request.abort();
                        return;
                    }
                    // Progress is throttled: a message goes out only when more than
                    // MIN_PROGRESS_STEP bytes have arrived since the last one and more than
                    // MIN_PROGRESS_TIME milliseconds have passed, and mCurrentBytes is updated
                    // only at those moments.
                    bytesHadDownload += bytesRead;

                    long now = System.currentTimeMillis();
                    if (bytesHadDownload - bytesNotified > DownloadHelper.MIN_PROGRESS_STEP
                            && now - timeLastNotification > DownloadHelper.MIN_PROGRESS_TIME) {
                        LogUtil.d(TAG, "download process notify,downloaded " + bytesHadDownload + ", contentLength:"
                                + contentLength);

                        mDownloadEntry.mCurrentBytes = bytesHadDownload;
                        bytesNotified = bytesHadDownload;
                        timeLastNotification = now;

                        sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_PROGRESS_CHANGED, mDownloadEntry.getDownloadStatus());

                    }

                } else {
                    // down over
                    downloadSuccess(savePath, postFix, tempFile, bytesHadDownload);
                    break;
                }
            }
            LogUtil.d(TAG, "download thread has complete for path = " + mDownloadEntry.mData);
            LogUtil.d(TAG,
                    "download thread has complete  id = (" + mDownloadEntry.mMusicId + "), currentbytes: "
                            + mDownloadEntry.mCurrentBytes + ", mTotalBytes\uff1a" + mDownloadEntry.mTotalBytes);
            // After a normal end of stream downloadSuccess has set current and total bytes equal,
            // so the finish message with status 200 is sent.
            if (mDownloadEntry.mCurrentBytes >= mDownloadEntry.mTotalBytes) {
                sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_PROGRESS_FINISH, 200);
            }

        } catch (FileNotFoundException ex) {
            // FileNotFoundException is a subclass of IOException, so this handler must come first
            // to report 492 rather than 495; a NumberFormatException from parsing Content-Length
            // is a RuntimeException and reaches the 491 handler.
            LogUtil.d(TAG, "file error : FileNotFoundException for " + tempFile + " : " + ex);
            ex.printStackTrace();
            finalStatus = 492;
            sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_ERROR, 492);
        } catch (IOException ex) {
            LogUtil.d(TAG, " IOException : " + mDownloadEntry.mMusicId + "  ex : " + ex);
            ex.printStackTrace();
            finalStatus = 495;
            sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_ERROR, finalStatus);
        } catch (RuntimeException ex) {
            LogUtil.d(TAG, "+++Exception for id " + mDownloadEntry.mMusicId + ",ex:" + ex);
            ex.printStackTrace();
            finalStatus = 491;
            sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_ERROR, 491);
        } finally {
            // Runs on every exit, including the early returns after errors, so the flags, the wake
            // lock, the client and the file stream are released on each path.
            mDownloadEntry.isRunning = false;
            mDownloadEntry.mHasActiveThread = false;
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            if (mHttpClient != null) {
                mHttpClient.getConnectionManager().shutdown();

            }
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ex) {
                LogUtil.d(TAG, "+++Exception when closing the file after download : " + ex);
            }
        }
        return;
    }

    private void downloadSuccess(String savePath, String postFix, String tempFile, int bytesHadDownload) {
        // The final name uses the entry's mFileName and the real postfix, e.g. savePath
        // "/sdcard/music", mFileName "song", postFix "mp3" gives "/sdcard/music/song.mp3",
        // independent of any saveName used for the temporary file.
        String realName = savePath + File.separator + mDownloadEntry.mFileName + "." + postFix;
        File partFile = new File(tempFile);
        File fullName = new File(realName);
        LogUtil.d(TAG, "+++success,rename temp:" + tempFile + ",to real:" + realName);
        // When the final file already exists the existing file is kept and the freshly downloaded
        // temporary file is deleted.
        if (fullName.exists()) {
            partFile.delete();
        } else {
            partFile.renameTo(new File(realName));

        }
        // save the total bytes
        mDownloadEntry.mTotalBytes = bytesHadDownload;
        mDownloadEntry.mCurrentBytes = bytesHadDownload;
        mDownloadEntry.mData = realName;
        mDownloadEntry.mDownloadStatus = 200;
    }

    /**
     * Update the database and specify the file name, specify the size of the
     * file
     * 
     * @param filename
     * @param postFix
     * @param uri
     * @param headerContentLength
     * 
     * @return total_bytes
     */
    private int updateDatabase(String filename, String postFix, Uri uri, String headerContentLength) {
        // write the filename to database
        ContentValues values = new ContentValues();
        values.put("_data", filename);
        values.put("postfix", postFix);

        // A null header value is stored as -1 for total_bytes and on the entry; the _data column
        // receives the bare file name, not the full path.
        int contentLength = -1;
        if (headerContentLength != null) {
            contentLength = Integer.parseInt(headerContentLength);
        }

        values.put("total_bytes", Integer.valueOf(contentLength));
        mDownloadDatabaseHelper.update(uri, values, null, null);

        mDownloadEntry.mTotalBytes = contentLength;
        return contentLength;
    }

    /**
     * hold wake lock
     */
    private PowerManager.WakeLock acquireWakeLock() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off; run() releases
        // it in its finally block.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadHelper");
        wakeLock.acquire();

        return wakeLock;
    }

    /**
     * Cancel task
     */
    public void cancelTask() {
        // Only sets the volatile flag; the worker sees it at the next loop test, so a blocking
        // read must return before the thread stops.
        mIsCancel = true;
    }

    /**
     * Send messages to the main thread
     * 
     * @param action
     * @param status
     */
    private void sendDownloadMessage(int action, int status) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(action);
            // arg1 carries the entry's mId and arg2 the status, with the entry itself in obj; with
            // no Handler the message is simply not sent.
            msg.arg1 = mDownloadEntry.mId;
            msg.arg2 = status;
            msg.obj = mDownloadEntry;
            LogUtil.d(TAG, "sendDownloadMessage :  what = " + action + " status = " + status);

            mHandler.sendMessage(msg);
        }
    }

    /**
     * Save file
     * 
     * @param savePath
     * @param saveName
     * @param postFix
     * @param contentLength
     */
    private DownloadFileInfo generateSaveFile(String savePath, String saveName, String postFix, long contentLength) {
        LogUtil.d(TAG, "+++generateSaveFile,savePath:" + savePath + ",saveName:" + saveName + ",postFix:" + postFix);
        int status = 0;
        File base = null;
        StatFs stat = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String root = Environment.getExternalStorageDirectory().getPath();
            stat = new StatFs(root);
            // Keeps four blocks in reserve: with 4096-byte blocks and 10 available, 4096 × 6 =
            // 24576 bytes count as free, so a 30000-byte download fails with 498.
            if (stat.getBlockSize() * ((long) stat.getAvailableBlocks() - 4) < contentLength) {
                LogUtil.d(TAG, "+++download aborted - not enough free space");
                status = 498;
                return new DownloadFileInfo("", null, status);
            }

            base = new File(savePath);
            // mkdir creates only the last path segment; run() has already created the temporary
            // file's parent directories with mkdirs when starting fresh.
            if (!base.isDirectory() && !base.mkdir()) {

                // Can't create the base directory
                LogUtil.d(TAG, "file error :  can't create base directory " + base.getPath());
                status = 492;
                return new DownloadFileInfo("", null, status);

            } else {

                String fullFileName = base.getPath() + File.separator + saveName + postFix;
                File newFile = new File(fullFileName);
                // An existing file gets "-" plus the current time in milliseconds appended after
                // the postfix, so an earlier file of the same name is never appended to.
                if (newFile.exists()) {
                    // If the file already exists, will use a new name
                    // (filename plus current time in milliseconds)
                    Long now = Long.valueOf(System.currentTimeMillis());

                    fullFileName = fullFileName + "-" + now;

                } else {
                    // Make sure the path is properly set up
                    try {
                        newFile.createNewFile();
                    } catch (IOException ex) {
                        LogUtil.d(TAG, "file error: newFile.createNewFile");
                        status = 492;
                        return new DownloadFileInfo("", null, status);
                    }

                }

                if (0 == status) {
                    FileOutputStream fp = null;

                    // Create the file
                    try {
                        // Opened in append mode; the file is new or empty here, so writes start at
                        // offset zero and the stream is handed back to run() for the read loop.
                        fp = new FileOutputStream(fullFileName, true);
                    } catch (Exception ex) {
                        LogUtil.d(TAG, "file error: FileOutputStream error");
                        status = 492;
                        return new DownloadFileInfo("", null, status);
                    }
                    return new DownloadFileInfo(fullFileName, fp, status);
                } else {
                    return new DownloadFileInfo("", null, status);
                }
            }
        } else {
            LogUtil.d(TAG, "+++download aborted - no external storage");
            status = 499;
            return new DownloadFileInfo("", null, status);
        }
    }
}
