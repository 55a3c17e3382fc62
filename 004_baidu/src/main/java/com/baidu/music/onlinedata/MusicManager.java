/*
 * Fetches song details from the remote music API, either blocking on the caller's thread or
 * wrapped in a Job submitted to DataRequestThreadPool. Each async method delegates to the matching
 * sync one. The sync methods check the id, build a request parameter map, and hand it with an
 * empty Music to DataAcquirer, whose result is returned. One shared instance keeps the Context
 * given when it was first created, and all requests use that Context.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;
import com.baidu.utils.LogUtil;

import java.util.HashMap;

public class MusicManager {
    /******************** 单例部分 *************************/
    private static volatile MusicManager instance = null;
    /**
     * Set only by the first getInstance call that builds the instance. A Context passed on any
     * later call is ignored.
     */
    private Context mContext;

    private MusicManager() {
    }

    /**
     * Uses double-checked locking. The unlocked read returns an existing instance cheaply. The
     * second null check inside the lock stops two racing threads from each building one. Because
     * the field is volatile, other threads see a fully constructed object. The log line runs only
     * on calls that get past the first check.
     */
    public static MusicManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (MusicManager.class) {
            if (instance == null) {
                instance = new MusicManager(context);
            }
        }
        LogUtil.d("MusicManager", "getInstance");
        return instance;
    }

    private MusicManager(Context context) {
        this.mContext = context;
    }

    /******************** 单例部分结束 (注意不要修改和拷贝到其他类)*************************/

    /**
     * 获得音乐信息 - 同步方法模式
     */
    public Music getMusicSync(long musicId) {
        return getMusicSync(musicId, false);
    }

    /**
     * 获得音乐信息 - 同步方法模式
     * 
     * @param isHD 是否要获得HQ的信息
     */
    public Music getMusicSync(long musicId, boolean isHD) {
        return getMusicSync(musicId, isHD, 0);
    }

    /**
     * 获得音乐信息 - 同步方法模式
     * 
     * @param isHD 是否要获得HQ的信息
     * @param losslessParam 为0时不请求无损信息，否则作为type参数传给服务器
     */
    public Music getMusicSync(long musicId, boolean isHD, int losslessParam) {
        // The endpoint is chosen by MusicHelper from the quality flag and the lossless type.
        String function = MusicHelper.getMusicUrl(isHD, losslessParam);
        Music music = new Music();
        // An id of zero or below returns the empty Music with ERROR_INVALID_PARAMETER and makes no
        // request. Callers therefore get an object with an error code rather than null.
        if (musicId <= 0) {
            music.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return music;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("songid", String.valueOf(musicId));

        // Only a nonzero lossless value adds the extra pair of parameters. For example,
        // losslessParam 3 sends type=3 next to songid, while 0 sends songid alone.
        if (losslessParam != 0) {
            params.put("app_key", "1024");
            params.put("type", String.valueOf(losslessParam));
        }
        DataAcquirer<Music> da = new DataAcquirer<Music>();
        // The last argument is the cache time handed to DataAcquirer. It is 0L here, compared with
        // one second for the radio song lists and half an hour for song search.
        return da.acquire(mContext, function, params, music, 0L);
    }

    /**
     * 获得音乐信息 - 异步方法模式
     */
    public Job getMusicAsync(long musicId, MusicListener listener) {
        return getMusicAsync(musicId, false, listener);
    }

    /**
     * 获得音乐信息 - 异步方法模式
     * 
     * @param isHD 是否要获得HQ的信息
     */
    public Job getMusicAsync(long musicId, boolean isHD, MusicListener listener) {
        return getMusicAsync(musicId, isHD, 0, listener);
    }

    /**
     * 获得音乐信息 - 异步方法模式
     * 
     * @param isHD 是否要获得HQ的信息
     * @param losslessParam 为0时不请求无损信息
     */
    public Job getMusicAsync(final long musicId, final boolean isHD, final int losslessParam,
            final MusicListener listener) {
        // The anonymous Job keeps the Music in a field between run, which performs the blocking
        // request, and onPostRun, which passes it to the listener if one was given.
        Job job = new Job() {
            Music mMusic;

            @Override
            protected void run() {
                mMusic = getMusicSync(musicId, isHD, losslessParam);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetMusic(mMusic);
                }
            }
        };
        DataRequestThreadPool.submit(job);  
        return job;
    }

    /**
     * 获取歌曲基本信息
     */
    public void getMusicBaseinfo(final long musicId, final MusicListener listener) {
        // Unlike getMusicAsync, this method returns nothing, so the caller cannot keep a handle on
        // the submitted Job.
        Job job = new Job() {
            Music mMusic;

            @Override
            protected void run() {
                mMusic = getMusicBaseinfo(musicId);
            }

            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetMusic(mMusic);
                }
            }
        };
        DataRequestThreadPool.submit(job);
    }

    /**
     * Applies the same id check as getMusicSync, but against a fixed base-info endpoint. It sends
     * only songid and passes a cache time of 0L.
     */
    private Music getMusicBaseinfo(long musicId) {
        String function = "http://openapi.baidu.com/rest/2.0/music/song/baseInfo?";
        Music music = new Music();
        if (musicId <= 0) {
            music.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return music;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("songid", String.valueOf(musicId));
        DataAcquirer<Music> da = new DataAcquirer<Music>();
        return da.acquire(mContext, function, params, music, 0L);
    }

    public interface MusicListener {
        public void onGetMusic(Music music);
    }

}
