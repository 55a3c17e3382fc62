/*
 * Records one streamed song play at a time and turns it into a play-log URL. beginPlayAction
 * creates a PlayAction, makes it current, starts its connect timing and returns the id that every
 * later call must pass. Connect, play segments, total time and pauses are folded into the current
 * action. endPlayAction closes any open segment, builds the URL from log.getCommonUrl() plus
 * '&'-joined parameters and caches it by id, and sendPlayLog sends that URL and removes it. The
 * context and LogHelper live in static fields set by the singleton's constructor.
 */
package com.baidu.music.log;

import android.content.Context;

import com.baidu.music.model.Music;
import com.baidu.utils.LogUtil;
import com.baidu.utils.TextUtil;

import java.util.HashMap;

public class StreamPlayerLog {

    private static final String TAG = "StreamPlayerLog";
    private static LogHelper log;
    static Context mContext;
    public static final String TAG_SONG_UID = "suid";
    public static final String TAG_SONG_VERSION = "svs";
    public static final String TAG_SINGER = "singer";
    public static final String TAG_TRACK_TITLE = "title";
    public static final String TAG_PLAYED_TIME = "pt";
    public static final long MAX_PLAY_TIME = 20 * 60 * 1000L;// 20 minutes
    public static final String TAG_TOTAL_TIME = "tt";
    public static final String TAG_SONG_IN_LIST = "list";

    private StreamPlayerLog(Context context) {
        mContext = context;
        log = LogHelper.createInstance(mContext);
    }
    private static StreamPlayerLog mLogController;

    /**
     * Lazily creates the singleton under the class lock; the first context passed is the one kept.
     */
    public static synchronized StreamPlayerLog createInstance(Context context) {
        if (mLogController == null) {
            mLogController = new StreamPlayerLog(context);
        }
        return mLogController;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final int CACHE_PLAY_NUM = 10;
    /**
     * The action that every id-checked call acts on; beginPlayAction replaces it, and
     * endPlayAction clears it once its URL is cached.
     */
    public PlayAction mCurPlayAction = null;
    private HashMap<Long, String> mPlayActionUrls;

    /**
     * One play with state NULL, CONNECT or PLAY, connect and play timings in seconds, the song
     * fields and the flags that getPlayParams reports.
     */
    static class PlayAction {
        public static final int PLAY_STATE_NULL = 0;
        public static final int PLAY_STATE_CONNECT = 1;
        public static final int PLAY_STATE_PLAY = 2;
        private static long mPlayIdx = 0L;

        public PlayAction() {
            mPlayIdx++;
            mPlayId = mPlayIdx;
            mPlayState = PLAY_STATE_NULL;
        }
        
        public void beginConnect() {
            mPlayState = PLAY_STATE_CONNECT;
            mPlayConnectBeginTime = System.currentTimeMillis();
        }
        
        /**
         * Success moves the state to PLAY before any check. If beginConnect never ran, it returns
         * without setting the duration or the error flag. With the rounding, 1499 ms gives 1 and
         * 1500 ms gives 2. If the clock did not move forward, the state is reset to NULL even on
         * success.
         */
        public void endConnect(boolean success) {
            if (success) {
                mPlayState = PLAY_STATE_PLAY;
            }
            if (mPlayConnectBeginTime <= 0L) {
                return;
            }
            long now = System.currentTimeMillis();
            if (now > mPlayConnectBeginTime) {
                // rounded to the nearest second
                mPlayConnectDuration = (now - mPlayConnectBeginTime + 500L) / 1000;
            } else {
                mPlayState = PLAY_STATE_NULL;
            }
            mIsConnectError = !success;
        }

        /**
         * Each call opens a new play segment. Only the first call sets mPlayStartTime, so after a
         * resume the reported begin time is still the original start.
         */
        public void beginPlay() {
            mPlayBeginTime = System.currentTimeMillis();
            if (mPlayStartTime <= 0L) {
                mPlayStartTime = mPlayBeginTime;
            }
        }
        /**
         * Adds the open segment in whole seconds, truncated (2.9 s adds 2), then sets the begin
         * time to 0. A second endPlay without a beginPlay adds nothing, and the initial -1 is
         * skipped the same way.
         */
        public void endPlay() {
            if (mPlayBeginTime <= 0L) {
                return;
            }
            long now = System.currentTimeMillis();
            long inter = now - mPlayBeginTime;
            if (inter > 0L) {
                mPlayDuration += inter / 1000;
            }
            mPlayBeginTime = 0L;
        }
        public int mPlayState = PLAY_STATE_NULL;
        public long mPlayBeginTime = -1L;
        public long mPlayStartTime = -1L;
        public boolean mIsConnectError;
        public long mPlayDuration = 0L;
        public long mPlayConnectBeginTime = 0L;
        public long mPlayConnectDuration = 0L;
        public long mTotalTime = 0;
        private long mPlayId;
        public String mPlaySongUid;
        public String mPlaySongVersion;
        public String mPlaySinger = "";
        public String mPlayTrackTitle = "";
        public String mPlayAlbum = "";
        public String mPlayFrom = "";
        public String mPlayFrom2 = "";
        public boolean mIsLossless;
        public long mPauseTime = 0;
    }

    /**
     * Returns -1 for null music. The new action replaces any current one without caching it, and
     * connect timing starts at once through beginPlayConnect.
     */
    public long beginPlayAction(Music music) {
        if (music == null) {
            return -1L;
        }
        PlayAction pa = new PlayAction();
        pa.mPlaySongUid = music.mId;
        pa.mPlaySinger = music.mArtist;
        pa.mPlayAlbum = music.mAlbumTitle;
        pa.mPlayTrackTitle = music.mTitle;
        mCurPlayAction = pa;
        beginPlayConnect(pa.mPlayId);
        return pa.mPlayId;
    }

    /**
     * The guards run in order: a wrong id, a full cache or an id already cached each return and
     * keep the current action. endPlay runs first so that a still-open segment counts toward the
     * play time.
     */
    public void endPlayAction(long playId) {
        if (mCurPlayAction == null 
        || playId != mCurPlayAction.mPlayId) {
            return;
        }
        if (mPlayActionUrls == null) {
            mPlayActionUrls = new HashMap<Long, String>();
        }
        if (mPlayActionUrls.size() >= CACHE_PLAY_NUM) {
            return;
        }
        if (mPlayActionUrls.containsKey(playId)) {
            return;
        }
        endPlay(playId);
        String params = getPlayParams(mCurPlayAction);
        if (TextUtil.isEmpty(params)) {
            return;
        }
        String url = log.getCommonUrl() + params;
        mPlayActionUrls.put(playId, url);
        mCurPlayAction = null;
    }
    public void beginPlayConnect(long playId) {
        if (mCurPlayAction == null
                ||playId != mCurPlayAction.mPlayId) {
            return;
        }
        mCurPlayAction.beginConnect();
    }
    public void endPlayConnect(long playId, boolean success) {
        if (mCurPlayAction == null
                ||playId != mCurPlayAction.mPlayId) {
            return;
        }
        mCurPlayAction.endConnect(success);
    }
    public void beginPlay(long playId) {
        if (mCurPlayAction == null
        || playId != mCurPlayAction.mPlayId) {
            return;
        }
        mCurPlayAction.beginPlay();
    }
    public void endPlay(long playId) {
        if (mCurPlayAction == null
        || playId != mCurPlayAction.mPlayId) {
            return;
        }
        mCurPlayAction.endPlay();
    }
    
    /**
     * Takes milliseconds and keeps whole seconds, truncated: 215900 gives 215.
     */
    public void setTotalTime(long playId, long duration) {
        if (mCurPlayAction == null
                ||playId != mCurPlayAction.mPlayId) {
                    return;
                }
        mCurPlayAction.mTotalTime = duration / 1000;
    }
    
    /**
     * Pause time is summed in milliseconds, and zero or negative values are ignored.
     */
    public void addPauseTime(long playId, long pauseTime) {
        if (mCurPlayAction == null
                ||playId != mCurPlayAction.mPlayId) {
                    return;
        }
        if (pauseTime > 0) {
            LogUtil.d(TAG, "in pause time = " + pauseTime + " playId = " + playId);
            mCurPlayAction.mPauseTime += pauseTime;
        }
    }
    

    /**
     * Sends each cached URL once, removing it after sendLog; ids with no cached URL do nothing.
     */
    public void sendPlayLog(long playId) {
        if (mPlayActionUrls == null || mPlayActionUrls.size() == 0) {
            return;
        }
        String url = mPlayActionUrls.get(playId);
        LogUtil.d(TAG, "++++sendPlayLog, playId " + playId + " url;" + url);
        if (TextUtil.isEmpty(url)) {
            return;
        }
        log.sendLog(url, "play");
        mPlayActionUrls.remove(playId);
    }

    /**
     * Reported play time is the summed segment seconds minus the pause total in whole seconds: 180
     * s played with 30500 ms paused gives 180 - 30 = 150. Success is the inverse of
     * mIsConnectError, which stays false if the connect never ended.
     */
    private String getPlayParams(PlayAction pa) {
        if (pa == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("&").append(log.getAction(LogHelper.ACTION_PLAY_TYPE)).append("&");
        sb.append(log.getSongUid(pa.mPlaySongUid)).append("&");
        sb.append(log.getSongVersion(pa.mPlaySongVersion)).append("&");
        sb.append(log.getSinger(pa.mPlaySinger)).append("&");
        sb.append(log.getTrackTitle(pa.mPlayTrackTitle)).append("&");
        sb.append(log.getAlbum(pa.mPlayAlbum)).append("&");
        sb.append(log.getSuccess(!pa.mIsConnectError)).append("&");
        sb.append(log.getConnectTime(pa.mPlayConnectDuration)).append("&");
        sb.append(log.getBeginTime(pa.mPlayStartTime)).append("&");
        sb.append(log.getPlayTime(pa.mPlayDuration - (pa.mPauseTime / 1000))).append("&");
        sb.append(log.getFrom(pa.mPlayFrom)).append("&");
        sb.append(log.getFrom2(pa.mPlayFrom2)).append("&");
        sb.append(log.getTotalTime(pa.mTotalTime)).append("&");
        sb.append(log.isLossless(pa.mIsLossless)).append("&");
        sb.append(log.getFactory()).append("&");
        sb.append(log.getSdkVersion());
        return sb.toString();
    }

}
