/*
 * Builds usage-log URLs for app start, first install and lyric fetches, each made of
 * log.getCommonUrl() followed by '&'-joined parameters. A single instance is shared through
 * createInstance, and its constructor stores the context and LogHelper in static fields that the
 * methods read. A lyric fetch is tracked by a LyricAction whose id must be passed to every lyric
 * call. endLyricAction turns the finished action into a URL cached by that id, and sendLyricLog
 * later sends the URL and drops it.
 */
package com.baidu.music.log;

import android.content.Context;

import com.baidu.utils.LogUtil;
import com.baidu.utils.NetworkUtil;
import com.baidu.utils.TextUtil;

import java.util.HashMap;

public class OnlineDataLog {

    private static final String TAG = "OnlineDataLog";
    private static final String KEY = "baiduting";
    /**
     * Builds every parameter and does the sending; it is set only in the constructor, so
     * createInstance must run before any other method.
     */
    private static LogHelper log;
    boolean mIsBuildingCache;
    static Context mContext;
    private static OnlineDataLog mLogController;

    private OnlineDataLog(Context context) {
        mContext = context;
        log = LogHelper.createInstance(mContext);
    }

    /**
     * Lazily creates the singleton under the class lock; the context from the first call is kept
     * and later contexts are ignored.
     */
    public static synchronized OnlineDataLog createInstance(Context context) {
        if (mLogController == null) {
            mLogController = new OnlineDataLog(context);
        }
        return mLogController;
    }

    /**
     * Runs on a new thread so the caller does not wait on the network request. The logs queued
     * while there was no network go out with it.
     */
    public void sendStartLog() {
        new Thread() {
            @Override
            public void run() {
                // The URL is built inside run, so the start parameters are read when the thread
                // runs rather than when sendStartLog is called.
                String url = log.getCommonUrl()
                        + getStartParams();
                log.sendLog(url, "start");
                log.sendStartLog(mContext);
            }
        }.start();
    }

    /**
     * Install is logged at most once: the start log that follows reports the first launch and
     * then sets the first-launch flag, whether the URL was sent now or stored for later.
     */
    public void sendFirstLaunch() {
        if (log.isFirstLauch() == false) {
            return;
        }
        String params = "&action=install";
        String url = log.getCommonUrl()
                + params;
        if (NetworkUtil.isNetworkConnected(mContext) == true) {
            log.sendLog(url, "install");
        }else{
            // no network: keep the url to send later
            log.writeUrltoDb(LogHelper.ACTION_INSTALL_TYPE, url);
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // LyricAction here
    public static final String TAG_SEARCH_RESULT = "hasresult";
    /**
     * Upper bound on finished lyric URLs waiting for sendLyricLog; once it is reached, finished
     * actions are no longer cached.
     */
    private static final int CACHE_LYRIC_NUM = 10;
    private LyricAction mCurLyricAction = null;
    /**
     * Finished lyric URLs keyed by LyricAction id; the map is created on first use and emptied one
     * entry at a time by sendLyricLog.
     */
    private HashMap<Long, String> mLyricActionUrls;

    static class LyricAction {
        private static final int LYRIC_STATE_NULL = 0;
        private static final int LYRIC_STATE_CONNECT = 1;
        private static final int LYRIC_STATE_DL = 2;
        private static final int LYRIC_STATE_DL_DONE = 3;
        /**
         * Class-wide counter: each new LyricAction takes the next value, so ids start at 1.
         */
        private static long mLyricIdx = 0L;

        public LyricAction() {
            mLyricIdx++;
            mLyricId = mLyricIdx;
            mLyricState = LYRIC_STATE_NULL;
        }
        public void beginConnect() {
            long now = System.currentTimeMillis();
            mLyricState = LYRIC_STATE_CONNECT;
            mLyricConnectBegin = now;
            // Sets both values to now; a successful endConnect later moves the begin time to the
            // end of the connect.
            mLyricBeginTime = now;
        }
        /**
         * On success, with a recorded connect start and a clock that moved forward, the state
         * becomes DL and the connect time is kept in whole seconds, truncated (2999 ms gives 2).
         * With no connect start, or on failure, the state returns to NULL and the begin time to 0.
         * If the clock did not advance, the state is NULL but the begin time is kept.
         */
        public void endConnect(boolean success) {
            long now = System.currentTimeMillis();
            if (success) {
                mLyricState = LYRIC_STATE_DL;
                if (mLyricConnectBegin <= 0L) {
                    mLyricState = LYRIC_STATE_NULL;
                    mLyricBeginTime = 0;
                } else {
                    if (now > mLyricConnectBegin) {
                        mLyricConnectDuration = (now - mLyricConnectBegin) / 1000;
                        mLyricBeginTime = now;
                    } else {
                        mLyricState = LYRIC_STATE_NULL;
                    }
                }
            } else {
                mLyricState = LYRIC_STATE_NULL;
                mLyricBeginTime = 0;
            }
        }
        /**
         * Only a DL action that ends successfully becomes DL_DONE; other states are just logged
         * and left unchanged.
         */
        public void endLyricAction(boolean success) {
            if (mLyricState == LYRIC_STATE_DL) {
                LogUtil.d(TAG, "+++endLyricAction,LYRIC_STATE_DL");
                if (success) {
                    mLyricState = LYRIC_STATE_DL_DONE;
                }
            } else if (mLyricState == LYRIC_STATE_CONNECT) {
                LogUtil.d(TAG, "+++endLyricAction,LYRIC_STATE_CONNECT");
            } else {
                LogUtil.d(TAG, "+++endLyricAction,Lyric_STATE_NULL");
            }
        }
        private long mLyricId;
        public int mLyricState = LYRIC_STATE_NULL;
        public long mLyricBeginTime = -1L;
        public long mLyricConnectBegin = 0L;
        public long mLyricConnectDuration = 0L;
        public long mLyricSongUid = 0L;
        public String mLyricSongVersion;
        public String mLyricSinger = "";
        public String mLyricTrackTitle = "";
        public String mLyricAlbum = "";
        public String mLyricFrom = "";
        public String mLyricFrom2 = "";
    }

    /**
     * Ignores ids other than the current action's. If the cache already holds CACHE_LYRIC_NUM
     * URLs, it returns before building one and keeps the current action. Otherwise the URL is
     * stored under the id and the current action is cleared, so later calls with that id do
     * nothing.
     */
    public void endLyricAction(long lyricId, boolean success) {
        if (mCurLyricAction == null || lyricId != mCurLyricAction.mLyricId) {
            return;
        }
        mCurLyricAction.endLyricAction(success);
        if (mLyricActionUrls == null) {
            mLyricActionUrls = new HashMap<Long, String>();
        }
        if (mLyricActionUrls.size() >= CACHE_LYRIC_NUM) {
            return;
        }
        String params = getLyricParams(mCurLyricAction);
        if (TextUtil.isEmpty(params)) {
            return;
        }

        String url = log.getCommonUrl()
                + params;
        mLyricActionUrls.put(lyricId, url);
        mCurLyricAction = null;
    }

    /**
     * A null action yields an empty string, which the caller treats as nothing to cache. Success
     * is always written as true here, whatever state the action ended in.
     */
    private String getLyricParams(LyricAction la) {
        if (la == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("&").append(log.getAction(LogHelper.ACTION_LYRIC_TYPE)).append("&");
        sb.append(log.getSongUid(Long.toString(la.mLyricSongUid))).append("&");
        sb.append(log.getSongVersion(la.mLyricSongVersion)).append("&");
        sb.append(log.getSinger(la.mLyricSinger)).append("&");
        sb.append(log.getTrackTitle(la.mLyricTrackTitle)).append("&");
        sb.append(log.getAlbum(la.mLyricAlbum)).append("&");
        sb.append(log.getSuccess(true)).append("&");
        sb.append(log.getConnectTime(la.mLyricConnectDuration)).append("&");
        sb.append(log.getFrom(la.mLyricFrom)).append("&");
        sb.append(log.getFrom2(la.mLyricFrom2)).append("&");
        sb.append(log.getBeginTime(la.mLyricBeginTime));
        return sb.toString();
    }

    /**
     * Like the other lyric calls, this drops any id that does not match the current action.
     */
    public void beginLyricConnect(long lyricId) {
        if (mCurLyricAction == null || lyricId != mCurLyricAction.mLyricId) {
            return;
        }
        mCurLyricAction.beginConnect();
    }

    public void endLyricConnect(long lyricId, boolean success) {
        if (mCurLyricAction == null || lyricId != mCurLyricAction.mLyricId) {
            return;
        }
        mCurLyricAction.endConnect(success);
    }

    /**
     * Sends the cached URL for this id at most once, because it is removed after sendLog; ids with
     * no cached URL are ignored.
     */
    public void sendLyricLog(long lyricId) {
        LogUtil.d(TAG, "++++sendLyricLog,lyricId;" + lyricId);
        if (mLyricActionUrls == null || mLyricActionUrls.size() == 0) {
            return;
        }
        String url = mLyricActionUrls.get(lyricId);
        if (TextUtil.isEmpty(url)) {
            return;
        }
        log.sendLog(url, "lyric");
        mLyricActionUrls.remove(lyricId);
    }

    // StartAction here
    private String getStartParams() {
        // The leading '&' lets the result follow the common URL directly, and the six values are
        // joined in a fixed order.
        StringBuilder sb = new StringBuilder();
        sb.append("&").append(log.getAction(LogHelper.ACTION_START_TYPE)).append("&");
        sb.append(log.getSystemVersion()).append("&");
        sb.append(log.getCarrior()).append("&");
        sb.append(log.getNetworkState()).append("&");
        sb.append(log.getMarketChannel()).append("&");
        sb.append(log.getFirstLauncher());
        return sb.toString();
    }
}
