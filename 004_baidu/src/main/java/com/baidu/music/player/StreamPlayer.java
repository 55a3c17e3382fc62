/*
 * Plays a song by id, either by streaming it into a cache file that a MediaPlayer reads, or by
 * handing the song's link straight to the MediaPlayer. play() clears progress state and submits a
 * job that looks up the song and picks a link. For streaming, a MusicDownloadTask writes a
 * randomly named cache file, and its progress callbacks prepare the player once a preload size is
 * reached. When the player runs out of downloaded data, the completion listener marks it blocked;
 * later progress prepares it again and seeks back to where it stopped. Sizes, bitrate and flags
 * are plain fields shared by the caller, the lookup job and the download callbacks, and release()
 * is the only method that unregisters the connectivity receiver.
 */
package com.baidu.music.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;

import com.baidu.music.helper.MediaScanner;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.log.StreamPlayerLog;
import com.baidu.music.manager.InstantThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicFile;
import com.baidu.music.onlinedata.MusicManager;
import com.baidu.utils.FileUtil;
import com.baidu.utils.LogUtil;
import com.baidu.utils.NetworkUtil;
import com.baidu.utils.TextUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Implements the scanner listener so that a scan started after a save reports back to
 * onScanCompleted, which does nothing with it.
 */
public class StreamPlayer implements MediaScanner.MediaScannerListener {
    private final static String TAG = "StreamPlayer";

    /**
     * Every cache file ends with this suffix, which lets clearCache delete leftover files from the
     * cache directory when a player is built.
     */
    private final static String TAG_SUFFIX = ".player_cache";
    private final static int KB = 1024;

    /**
     * Preload sizes are the bytes needed before the first prepare; buffer sizes are the fresh
     * bytes needed after a block. For example, a normal track prepares at 307,200 bytes and, once
     * blocked, prepares again after more than 204,800 further bytes.
     */
    private final static int MINI_MP3_PREPLOAD_SIZE = 300 * KB;
    private final static int MINI_MP3_BUFFER_SIZE = 200 * KB;
    private final static int MINI_HD_MP3_PREPLOAD_SIZE = 500 * KB;
    private final static int MINI_HD_MP3_BUFFER_SIZE = 300 * KB;

    private Context mContext;

    /**
     * The last action the caller asked for, kept apart from the real player state: isPlaying
     * treats a blocked player as playing when this is PLAY, seek restarts playback only for PLAY,
     * and resumeDownload retries a failed lookup only when it is not NONE.
     */
    private int mUserAction = USER_ACTION_NONE;
    /** 该标记为了解决结束暂停时网络的切换了 **/
    private boolean mDisturbedByNetwork = false;
    private final static int USER_ACTION_NONE = 0;
    private final static int USER_ACTION_PLAY = 1;
    private final static int USER_ACTION_PAUSE = 2;
    private final static int USER_ACTION_STOP = 3;

    /**
     * Set to PLAY by start, resume and seek, to PAUSE by pause, to STOP by stop, and to COMPLETE
     * when playback ends with the whole file downloaded.
     */
    private int mPlayerState = PLAYER_STATE_NONE;

    private final static int PLAYER_STATE_NONE = 0;
    private final static int PLAYER_STATE_PLAY = 1;
    private final static int PLAYER_STATE_PAUSE = 2;
    private final static int PLAYER_STATE_STOP = 3;
    private final static int PLAYER_STATE_COMPLETE = 4;
    private final static int PLAYER_STATE_URL_FAIL = 5;
    
    // 错误码
    /** 文件保存失败 **/
    public final static int ERROR_SAVE_FAIL = -1;
    /** 未取到播放链接 **/
    public final static int ERROR_NO_URL = -100;
    /** 系统内部错误 **/
    public final static int ERROR_INTERNAL = -101;
    /** 下载失败 **/
    public final static int ERROR_DOWNLOAD = -102;
    /** 播放的媒体资源错误  **/
    public final static int ERROR_RES = -201;
    
    /**
     * Handed to the MediaPlayer in the constructor, before any data source is set.
     */
    private int mAudioStreamType;

    private StreamPlayerLog mLogController;
    /**
     * Id returned by beginPlayAction for the current song's log; -1 means no log has been opened
     * yet, so play() has nothing to close.
     */
    private long mLogPlayId = -1;
    /**
     * pause() sets both flag and time, and start or resume then add the elapsed time and clear
     * them; a block sets only the flag, so no pause time is added for it.
     */
    private boolean mLogIsPause = false;
    private long mLogPauseTime = -1;
    
    private MediaPlayer mMediaPlayer;

    /**
     * Only the newest task is kept; before it is replaced, the old one is cancelled and its
     * listener cleared so its callbacks stop writing these fields.
     */
    private MusicDownloadTask mAliveTask = null;
    /**
     * Both are byte counts, -1 until the first progress callback; the file size is taken only from
     * a non-negative total.
     */
    private long mFileSize = -1, mDownloadSize = -1;

    /**
     * 上一次下载下来的大小
     */
    private long mPreviousDownloadSize = -1;

    /**
     * Milliseconds from the MediaPlayer; the current position is what position() returns when the
     * player cannot be asked.
     */
    private int mDuration = 0, mCurrentPosition = 0;

    /**
     * Where playback stopped for lack of data; a later prepare seeks back here, and start or
     * resume refuse to play while blocked at or past it.
     */
    private int mBlockPosition = 0;

    /**
     * Bytes per millisecond, file size divided by duration; -1 means unknown. For example,
     * 4,000,000 bytes over 200,000 ms gives 20, so 1,000,000 downloaded bytes cover 50,000 ms.
     */
    private double mBitRate = -1;
    /**
     * True only after prepare() succeeds; most public methods do nothing while it is false.
     */
    private boolean mIsPrepared = false;
    /**
     * True from the download start until the first prepare, so the preload check in taskProgress
     * fires only once.
     */
    private boolean mIsStartDownload = false;
    private boolean mIsBlocked = false;

    /**
     * When set with a non-empty save path, the finished cache file is copied there by
     * saveMusicFile.
     */
    private boolean mAutoSave = false;
    private String mFileName, mSavePath;
    private long mLastAddTime;

    private OnPreparedListener mPreparedListener;
    private OnCompletionListener mCompletionListener;
    private OnErrorListener mErrorListener;

    private OnBufferingUpdateListener mBufferingUpdateListener;
    private OnBlockListener mOnBlockListener;
    private OnSavedListener mOnSavedListener;

    private long mMusicId;
    private boolean mIsHD;
    private boolean mIsUri;

    public static final String PLAY_TYPE_STREAM = "stream";
    public static final String PLAY_TYPE_URI = "uri";
    /**
     * 网络状态改变的时候能够监听广播
     */
    private BroadcastReceiver mNetworkListener = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            mDisturbedByNetwork = true;
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                resumeDownload();
            }
        }
    };

    /**
     * 播放完毕的时候，判断网络环境后果
     */
    MediaPlayer.OnCompletionListener mMediaCompletionListner = new MediaPlayer.OnCompletionListener() {

        // Fires when the player reaches the end of the data it was prepared with, which may be
        // only the part of the file downloaded at that time.
        @Override
        public void onCompletion(MediaPlayer mp) {
            LogUtil.d(TAG, "in complete mBitRate = " + mBitRate);
            // 这里判断当前的位置和播放时长的大小，以获取是否需要进行阻塞
            if (mBitRate > 0) {
                int current = mp.getCurrentPosition();
                int totalTime = (int) (mDownloadSize / mBitRate);
                LogUtil.d(TAG, "in complete current = " + current + " duration = " + StreamPlayer.this.duration() + " totalTime = "
                        + totalTime);
                if (current > 0 && Math.abs(totalTime - current) > 3000) {
                    mIsBlocked = true;
                    mBlockPosition = current;
                    preparePlayer();
                    return;
                }
            }

            // Only a complete download means the song really ended; otherwise the player has
            // caught up with the download.
            if (mDownloadSize == mFileSize) {
                // 播放完毕
                mPlayerState = PLAYER_STATE_COMPLETE;

                if (mCompletionListener != null) {
                    mCompletionListener.onCompletion();
                }

                mLogController.endPlayAction(mLogPlayId);
                mLogController.sendPlayLog(mLogPlayId);

            } else {
                // 阻塞
                mIsBlocked = true;
                mLogIsPause = true;

                if (mOnBlockListener != null) {
                    mOnBlockListener.onBlocked();
                }

                // If the player cannot report its position, the last recorded position is kept as
                // the block point.
                try {
                    mCurrentPosition = mp.getCurrentPosition();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mBlockPosition = mCurrentPosition;
                
                // 未获取播放时间，系统出错。
                if (mBitRate <= 0){
                  notifyError(ERROR_INTERNAL);
                  return;
                }
                // Remembered so taskProgress can tell when enough new bytes have arrived to
                // resume.
                mPreviousDownloadSize = mDownloadSize;
            }
        }
    };
    /**
     * 设置错误接口
     */
    MediaPlayer.OnErrorListener mMediaErrorListener = new MediaPlayer.OnErrorListener() {

        // Forwards the MediaPlayer's what code to the caller's listener; on Android, a false
        // return makes the MediaPlayer call its completion listener as well.
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            return notifyError(what);
        }
    };

    public StreamPlayer(Context context) {
        this(context, AudioManager.STREAM_MUSIC);
    }

    /**
     * Preparation is done with the blocking prepare(), so no MediaPlayer prepared listener is set;
     * the cache is cleared and the receiver registered before any play.
     */
    public StreamPlayer(Context context, int audioStreamType) {
        mContext = context;
        mAudioStreamType = audioStreamType;
        // 初始化播放日志控制器
        mLogController = StreamPlayerLog.createInstance(mContext);
        mMediaPlayer = new MediaPlayer();

        // Media Player 准备好的时候的行为
        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.setOnCompletionListener(mMediaCompletionListner);
        mMediaPlayer.setOnErrorListener(mMediaErrorListener);

        mMediaPlayer.setAudioStreamType(mAudioStreamType);
        // 清除所有的缓存文件
        clearCache();

        // 注册本地无线变化监听器
        registerNetworkListener();
    }

    /**
     * 清除缓存目录下的缓存
     */
    private void clearCache() {
        String dir = mContext.getCacheDir().getAbsolutePath();
        FileUtil.clearFiles(dir, TAG_SUFFIX);
    }

    /**
     * 注册本地无线监听器
     */
    private void registerNetworkListener() {
        IntentFilter f = new IntentFilter();
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context, the same one release() unregisters from.
        Context context = mContext.getApplicationContext();
        context.registerReceiver(mNetworkListener, new IntentFilter(f));
    }

    /**
     * 音频的本地数据监听器
     */
    class DownloadTaskListener implements MusicDownloadTask.MusicDownloadTaskListener {
        private Music mMusic;

        public DownloadTaskListener(Music info) {
            mMusic = info;
        }

        @Override
        public void taskStarted(MusicDownloadTask caller) {
            // 连接上
            LogUtil.d(TAG, "+++taskstarted");

            // 统计网络连接时间
            mLogController.endPlayConnect(mLogPlayId, true);
        }

        @Override
        public void taskProgress(MusicDownloadTask caller, long finishSize, long totalSize) {
            if (totalSize >= 0) {
                mFileSize = totalSize;
            }

            mDownloadSize = finishSize;

            // 更新缓冲前进度
            notifyBufferUpdate((int) (mDownloadSize * 100.0F / mFileSize));

            int preloadSize = mIsHD ? MINI_HD_MP3_PREPLOAD_SIZE : MINI_MP3_PREPLOAD_SIZE;
            // 已下载的数据达到预加载大小的时候，初始化播放器
            if (finishSize >= preloadSize && mIsStartDownload) {

                LogUtil.d(TAG, "start player!!!!");

                preparePlayer();

                // preparePlayer already sets the bitrate; this recomputes it from the same size
                // and duration.
                if (mDuration > 0) {
                    mBitRate = mFileSize / (double) mDuration;
                }

                mIsStartDownload = false;
            }

            int bufferSize = mIsHD ? MINI_HD_MP3_BUFFER_SIZE : MINI_MP3_BUFFER_SIZE;
            // 检查缓冲区间，若满足条件则继续播放
            if (mIsBlocked && mPreviousDownloadSize != -1 && mDownloadSize - mPreviousDownloadSize > bufferSize) {
                preparePlayer();
            }
        }

        @Override
        public void taskCompleted(MusicDownloadTask caller, Object result) {
            // A song smaller than the preload size has not started the player yet.
            if (mIsStartDownload) {
                preparePlayer();
                mIsStartDownload = false;
            }
            if (mAutoSave && !TextUtil.isEmpty(mSavePath)) {
                saveMusicFile(mMusic);
            }
            LogUtil.d(TAG, "+++taskCompleted!!!!");

            if (mBufferingUpdateListener != null) {
                // 缓冲结束
                mBufferingUpdateListener.onBufferingEnd();
            }
        }

        @Override
        public void taskFailed(MusicDownloadTask caller, Throwable throwable) {
            LogUtil.e(TAG, "+++taskFailed");
            throwable.printStackTrace();
            notifyError(ERROR_DOWNLOAD);
        }

        @Override
        public void taskCancelled(MusicDownloadTask caller, Object reason) {
            LogUtil.e(TAG, "+++taskCancelled");
        }
    }

    public interface OnBlockListener {
        void onBlocked();
    }

    /**
     * 缓冲接口，在缓冲进度更新与缓冲结束时提供回调
     */
    public interface OnBufferingUpdateListener {
        /**
         * 当前缓冲百分比
         * 
         * @param percent
         */
        void onBufferingUpdate(int percent);

        /**
         * 缓冲结束
         */
        void onBufferingEnd();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        boolean onError(int what);
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    /**
     * 接口名称：OnSavedListener<br>
     * 接口描述：下载文件的监听器<br>
     * 
     */
    public interface OnSavedListener {
        /**
         * 下载成功
         */
        public static final int SAVE_STATUS_SUCCESS = 0;
        /**
         * SD卡存储空间满
         */
        public static final int SAVE_STATUS_ERROR_INSUFFICIENT_STORAGE = -1;
        /**
         * 下载失败，保存文件到sd卡失败
         */
        public static final int SAVE_STATUS_ERROR_FAIL = -2;

        /**
         * 方法描述：下载回调值<br>
         * 
         * @param status
         *            ：下载状态，以上3种
         * @param savePath
         *            ：文件保存路径
         * 
         */
        public void onSave(int status, String savePath);
    }

    /**
     * 方法名称：saveMusicFile<br>
     * 方法描述：保存文件到本地<br>
     * 
     * @param music
     */
    private void saveMusicFile(final Music music) {
        // Builds the target name, checks space on SD card paths, replaces any existing target,
        // creates the folder, copies the cache file, asks the media scanner to index it and
        // reports the result.
        if (music == null)
            return;
        // Example: "/sdcard/music" becomes "/sdcard/music/" before the file name is appended.
        mSavePath = mSavePath.endsWith(File.separator) ? mSavePath : mSavePath + File.separator;
        String saveFileName = mSavePath
                + MusicHelper.generateFileName(music.mArtist, music.mAlbumTitle, music.mTitle, ".mp3");
        try {
            File fromFile = new File(mFileName);
            File toFile = new File(saveFileName);
            File dirFile = new File(mSavePath);

            // Space is checked against the cache file's length, and only for paths on the SD card.
            if (FileUtil.checkPathInSDcard(mSavePath)) {
                // path in SDCard

                if (!FileUtil.checkSDCardHasEnoughSpace(fromFile.length())) {
                    if (mOnSavedListener != null) {
                        mOnSavedListener.onSave(OnSavedListener.SAVE_STATUS_ERROR_INSUFFICIENT_STORAGE, null);
                    }
                    LogUtil.e(TAG, "+++saveMusicFile,rename failed, space not enough: " + saveFileName);
                    return;
                }
            }

            if (toFile.exists()) {
                toFile.delete();
            }
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            if (fromFile.exists()) {
                LogUtil.e(TAG, "+++saveMusicFile,rename: " + saveFileName);
                FileUtil.copyfile(fromFile, toFile);
            }
            // 扫描文件，让多媒体数据库知道插入了新音频文件
            scannerMedia(saveFileName, "media/*");

            if (mOnSavedListener != null) {
                mOnSavedListener.onSave(OnSavedListener.SAVE_STATUS_SUCCESS, saveFileName);
            }

        } catch (Exception e) {
            if (mOnSavedListener != null) {
                mOnSavedListener.onSave(OnSavedListener.SAVE_STATUS_ERROR_FAIL, null);
            }
            // 保存文件失败
            notifyError(ERROR_SAVE_FAIL);
        }
    }

    public void play(long musicId) {
        play(musicId, false, PLAY_TYPE_STREAM);
    }

    public void play(long musicId, String playType) {
        play(musicId, false, playType);
    }

    public void play(long musicId, boolean isHD) {
        play(musicId, isHD, PLAY_TYPE_STREAM);
    }

    /**
     * Closes the previous play log, clears progress state and records the new id before the lookup
     * starts, so a late job for an older id can tell it is stale.
     */
    private void play(final long musicId, final boolean isHD, final String playType) {
        LogUtil.d(TAG, "play music id = " + musicId + " playType = " + playType);

        // 如果之前有播放记录，结束上次播放日志
        if (mLogPlayId != -1) {
            mLogController.endPlayAction(mLogPlayId);
            mLogController.sendPlayLog(mLogPlayId);
        }

        mLogIsPause = false;
        mLogPauseTime = -1;

        resetState();

        mMusicId = musicId;
        mIsHD = isHD;
        mIsUri = PLAY_TYPE_URI.equals(playType);
        // 开启一个线程
        Job job = new Job() {

            @Override
            public void run() {
                // 由manager同步获取音乐信息
                Music music = getMusic(musicId, isHD);
                
                LogUtil.d("Job", "music : " + music);
                MusicFile musicFile = null;
                if (music != null) {
                    // Picks one of the song's files according to the HD flag; a null song or file
                    // leaves the link null.
                    musicFile = MusicHelper.selectURL(music.getItems(), isHD, false);
                }
                // 获取播放链接
                String realUrl = null;
                if (musicFile != null) {
                    realUrl = musicFile.mFileLink;
                }

                // 流播放方式
                if (PLAY_TYPE_STREAM.equals(playType)) {
                    // 获取音频路径
                    startDownloadMusic(music, realUrl);
                } else if (PLAY_TYPE_URI.equals(playType)) {
                    preparePlayerForTypeUri(realUrl);
                }
            }

        };
        job.setName("Music Id : " + String.valueOf(musicId));
        InstantThreadPool.submit(job);
    }

    /**
     * 方法名称：startDownloadMusic<br>
     * 方法描述：开始文件下载<br>
     * 
     * @param music
     * @param url
     */
    private synchronized void startDownloadMusic(Music music, String url) {
        // 地址不存在
        if (TextUtil.isEmpty(url)) {
            notifyError(ERROR_NO_URL);
            return;
        }

        if (music == null)
            return;

        String musicId = StreamPlayer.this.mMusicId + "";

        if (!musicId.equals(music.mId)) {
            return;
        }

        if (mAliveTask != null) {
            mAliveTask.cancelTask();
            mAliveTask.setListener(null);
        }
        mIsStartDownload = true;

        // 生成随机文件名
        String filename = mContext.getCacheDir().getAbsolutePath() + File.separator + UUID.randomUUID() + TAG_SUFFIX;

        mFileName = filename;
        // 音频文件的监听器
        DownloadTaskListener listener = new DownloadTaskListener(music);
        // 创建下载任务
        mAliveTask = new MusicDownloadTask(url, filename, listener);

        // The task is started and then run on its own thread; resumeDownload later reruns the same
        // task on a new thread.
        mAliveTask.startTask();

        new Thread(mAliveTask).start();

        // 开始播放日志。
        mLogPlayId = mLogController.beginPlayAction(music);
        mLogController.beginPlay(mLogPlayId);
    }

    /**
     * Stops the download, frees the MediaPlayer and unregisters the receiver; the player cannot be
     * used again afterwards.
     */
    public void release() {
        mIsPrepared = false;
        if (mAliveTask != null) {
            mAliveTask.cancelTask();
            mAliveTask.setListener(null);
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }

        Context context = mContext.getApplicationContext();
        context.unregisterReceiver(mNetworkListener);
    }

    /**
     * Cancels the download only when it is still running, returns the MediaPlayer to its idle
     * state and clears progress fields.
     */
    private void reset() {
        LogUtil.d(TAG, "reset()");
        if (mAliveTask != null && !mAliveTask.isFinished()) {
            mAliveTask.cancelTask();
            mAliveTask.setListener(null);
        }

        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.reset();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        resetState();
    }

    /**
     * Clears only progress and prepare flags; listeners, user action, player state, block position
     * and file names are kept.
     */
    private void resetState() {
        mIsStartDownload = false;
        mIsPrepared = false;
        mIsBlocked = false;

        mDownloadSize = -1;
        mFileSize = -1;
        mBitRate = -1;

        mDuration = 0;
        mCurrentPosition = 0;

        mPreviousDownloadSize = -1;

    }

    public boolean isPrepared() {
        return mIsPrepared;
    }

    public boolean isPlaying() {
        // 被阻塞的时候认为在播放
        if (mUserAction == USER_ACTION_PLAY && mIsBlocked) {
            return true;
        }

        // After completion the player is not asked, since it reports nothing useful then.
        if (mIsPrepared && mPlayerState != PLAYER_STATE_COMPLETE) {
            boolean isPlaying = false;
            try {
                isPlaying = mMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            return isPlaying;
        }

        return false;
    }

    /**
     * Returned in tenths of a percent: 750,000 of 3,000,000 bytes gives 250; -1 while unprepared
     * or before sizes are known.
     */
    public long downloadProgress() {
        if (!mIsPrepared) {
            return -1;
        }

        if (mDownloadSize > 0 && mFileSize > 0) {
            return 1000L * mDownloadSize / mFileSize;
        }

        return -1;
    }

    public void setVolume(float vol) {
        if (!mIsPrepared) {
            return;
        }

        mMediaPlayer.setVolume(vol, vol);
    }

    /**
     * Asks the player only when prepared and some state was set; otherwise returns the last stored
     * position.
     */
    public int position() {
        try {
            // 此处根据播放状态来返回，未准备好或未开始播放时返回上次记录的位置
            if (mIsPrepared && mPlayerState != PLAYER_STATE_NONE) {
                mCurrentPosition = mMediaPlayer.getCurrentPosition();
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return mCurrentPosition;
    }

    public void pause() {
        // Recorded before the prepared check, so the intent to pause is kept even when the player
        // is not ready.
        mUserAction = USER_ACTION_PAUSE;

        if (!mIsPrepared) {
            return;
        }

        try {
            mMediaPlayer.pause();
            mLogIsPause = true;
            mLogPauseTime = System.currentTimeMillis();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        mPlayerState = PLAYER_STATE_PAUSE;
    }

    /**
     * The download is resumed first, so a paused download restarts even while the player is not
     * yet prepared.
     */
    public void resume() {
        mDisturbedByNetwork = false;
        mUserAction = USER_ACTION_PLAY;
        resumeDownload();
        if (!mIsPrepared) {
            return;
        }

        try {
            // Starting at or past the block point would reach the end of the data again, so it
            // waits for the next prepare.
            if (mIsBlocked && position() >= mBlockPosition) {
                return;
            }
            mMediaPlayer.start();
            mPlayerState = PLAYER_STATE_PLAY;

            if (mLogIsPause && mLogPauseTime > 0) {
                mLogController.addPauseTime(mLogPlayId, System.currentTimeMillis() - mLogPauseTime);
                mLogIsPause = false;
                mLogPauseTime = -1;
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在网络变化或恢复播放时继续下载
     */
    private void resumeDownload() {
        // After a connectivity broadcast, downloading resumes only on wifi until start or resume
        // clears the flag.
        if (mDisturbedByNetwork && !NetworkUtil.isWifi(mContext))
            return;
        // The task is rerun on a new thread only when it is alive, unfinished and the network is
        // up.
        if (mAliveTask != null && !mAliveTask.isCancel() && !mAliveTask.isFinished() && NetworkUtil.isNetworkConnected(mContext)) {
            LogUtil.d(TAG, "begin to connect network");
            // 连接网络下载数据
            mAliveTask.resume();
            // 开始线程
            new Thread(mAliveTask).start();
        } else if (mPlayerState == StreamPlayer.PLAYER_STATE_URL_FAIL && mUserAction != StreamPlayer.USER_ACTION_NONE) {
            // 获取url失败且有播放动作
            play(mMusicId, mIsHD);
        }
    }

    /**
     * Re-reads the cache file from the start each time, so the player sees every byte downloaded
     * so far; the prepared listener is called even when preparing fails.
     */
    private void preparePlayer() {
        LogUtil.d(TAG, "preparePlayer...");
        try {
            mIsPrepared = false;
            mMediaPlayer.reset();
            // 以本地缓存文件的描述符作为数据源
            FileInputStream fis = new FileInputStream(mFileName);
            try {
                FileDescriptor fd = fis.getFD();

                mMediaPlayer.setDataSource(fd);
            } finally {
                // MediaPlayer accepts the descriptor during setDataSource, so the stream can be
                // closed right after.
                fis.close();
            }

            mMediaPlayer.prepare();

            mIsPrepared = true;
            mDuration = mMediaPlayer.getDuration();
            // Example: 6,000,000 bytes over a 300,000 ms duration gives 20 bytes/ms.
            mBitRate = mFileSize / (double) mDuration;

            // Seeks back to the block point; seek refuses targets beyond the downloaded data and
            // then keeps the player at its start.
            if (mIsBlocked && mBlockPosition > 0) {
                seek(mBlockPosition);
            }

            mIsBlocked = false;

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            notifyError(ERROR_RES);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mPreparedListener != null) {
            mPreparedListener.onPrepared();
        }
    }

    /**
     * The player reads the link itself, so no cache file is used; file size stays -1, which makes
     * the bitrate negative, and seek accepts any target because of the uri flag.
     */
    private void preparePlayerForTypeUri(String url) {
        LogUtil.d(TAG, "preparePlayerForTypeUri...");
        try {
            mIsPrepared = false;
            mMediaPlayer.reset();

            mMediaPlayer.setDataSource(url);

            mMediaPlayer.prepare();

            mIsPrepared = true;
            mDuration = mMediaPlayer.getDuration();
            mBitRate = mFileSize / (double) mDuration;

            if (mIsBlocked && mBlockPosition > 0) {
                seek(mBlockPosition);
            }

            mIsBlocked = false;

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            notifyError(ERROR_RES);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mPreparedListener != null) {
            mPreparedListener.onPrepared();
        }
    }

    /**
     * Also records the duration as the total time in the play log.
     */
    public void start() {
        mDisturbedByNetwork = false;
        mUserAction = USER_ACTION_PLAY;

        if (!mIsPrepared) {
            return;
        }

        if (mIsBlocked && position() >= mBlockPosition) {
            return;
        }

        if (mLogIsPause && mLogPauseTime > 0) {
            mLogController.addPauseTime(mLogPlayId, System.currentTimeMillis() - mLogPauseTime);
            mLogIsPause = false;
            mLogPauseTime = -1;
        }

        mMediaPlayer.start();
        mPlayerState = PLAYER_STATE_PLAY;

        LogUtil.d(TAG, "++++start,mPlayLogId;" + mLogPlayId);
        mLogController.setTotalTime(mLogPlayId, mDuration);
    }

    /**
     * resetState clears the prepared flag, so start, pause and seek do nothing until a new play.
     */
    public void stop() {
        this.mUserAction = USER_ACTION_STOP;
        if (!mIsPrepared) {
            return;
        }

        try {
            mMediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mPlayerState = PLAYER_STATE_STOP;
        resetState();

        mLogController.endPlayAction(mLogPlayId);
        mLogController.sendPlayLog(mLogPlayId);
    }

    public int seek(int destPosition) {
        double availablePosition = 0;
        if (mBitRate > 0) {
            availablePosition = mDownloadSize / mBitRate;
        }

        // Seeks past the downloaded data are refused and the current position is returned.
        // Example: 20 bytes/ms with 1,000,000 bytes downloaded allows targets up to 50,000 ms.
        // A uri is read by the media player itself, with no download, so any target is taken.
        if (!mIsPrepared || !mIsUri && (mBitRate <= 0 || destPosition > availablePosition)) {
            return position();
        }

        try {
            mMediaPlayer.seekTo(destPosition);
            mCurrentPosition = destPosition;

            // Playback restarts after the seek only if the caller's last action was play.
            if (mUserAction == USER_ACTION_PLAY) {
                mMediaPlayer.start();
                mPlayerState = PLAYER_STATE_PLAY;
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mIsBlocked = false;

        return destPosition;
    }

    public int duration() {
        return mDuration;
    }

    public void setSessionId(int sessionId) {
        if (mMediaPlayer == null) {
            LogUtil.d(TAG, "the mMediaPlayer is null ,can't set sessionid");
            return;
        }

        mMediaPlayer.setAudioSessionId(sessionId);

    }

    /**
     * Returns 0 when not prepared, on systems older than Gingerbread, or when the player refuses.
     */
    public int getSessionId() {
        int id = 0;

        if (!mIsPrepared) {
            return id;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                id = mMediaPlayer.getAudioSessionId();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return id;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    public void setOnSaveListener(OnSavedListener listener) {
        mOnSavedListener = listener;
    }

    public void setOnBlockListener(OnBlockListener listener) {
        mOnBlockListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    private void notifyBufferUpdate(int percent) {
        if (mBufferingUpdateListener != null) {
            mBufferingUpdateListener.onBufferingUpdate(percent);
        }
    }

    /**
     * The listener's answer is returned to the MediaPlayer error callback; with no listener it is
     * false.
     */
    private boolean notifyError(int what) {
        if (mErrorListener != null) {
            return mErrorListener.onError(what);
        }

        return false;
    }

    public void setAutoSave(boolean autosave) {
        this.mAutoSave = autosave;
    }

    public void setSavePath(String path) {
        this.mSavePath = path;
    }

    /**
     * 方法名称：scannerMedia<br>
     * 方法描述：通知MediaScanner扫描文件，刷新数据库<br>
     * <p>
     * 扫描完成后在方法onScanCompleted(String path, Uri uri) 中进行回调
     * </p>
     * 
     * @param filePath
     *            :扫描的文件路径
     * @param fileType
     *            ：扫描文件的类型，支持部分扫描
     * 
     */
    private void scannerMedia(String filePath, String fileType) {
        LogUtil.d(TAG, "+++scannerMedia,filePath == " + filePath + ",fileType" + fileType);
        MediaScanner scanner = new MediaScanner(mContext);
        scanner.setMediaScannerListener(this);
        scanner.scanFile(filePath, fileType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {

    }

    /**
     * 方法名称：getMusic<br>
     * 方法描述：歌曲数据获取<br>
     * 
     * @param songId
     * @param isHd
     * @return 歌曲信息
     */
    private Music getMusic(long songId, boolean isHd) {
        return MusicManager.getInstance(mContext).getMusicSync(songId, isHd);
    }
}
