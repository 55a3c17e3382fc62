/*
 * Fetches the radio catalog and paged song lists for public channels and artist channels from the
 * remote music API. Each song-list method first checks its paging arguments, then normalizes the
 * page size through MusicHelper.getPageSize. It then builds a parameter map and lets DataAcquirer
 * fill a fresh Channel. Each async method runs the matching sync call in a Job on
 * DataRequestThreadPool and reports through one RadioListener callback. The single instance keeps
 * the Context from its first creation.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Channel;
import com.baidu.music.model.RadioList;

import java.util.HashMap;

public class RadioManager {
    /******************** 单例部分 *************************/
    private static volatile RadioManager instance = null;

    // 缓存有效时间 半小时
    private static final long CACHE_VAILD_TIME = 1000 * 60 * 30;

    /**
     * This 1000 ms value is the cache time passed to DataAcquirer by both channel song-list
     * requests. The catalog request uses the four-argument acquire instead.
     */
    private static final long CACHE_TIME_ONE_SECOND = 1000;

    /**
     * Taken from the getInstance call that creates the instance; a Context passed on any later
     * call is ignored.
     */
    private Context mContext;

    private RadioManager() {
    }

    /**
     * Declared protected, so code outside the package reaches it through OnlineManagerEngine. It
     * uses the same locking pattern as the other managers.
     */
    protected static RadioManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (RadioManager.class) {
            if (instance == null) {
                instance = new RadioManager(context);
            }
        }
        return instance;
    }

    private RadioManager(Context context) {
        this.mContext = context;
    }

    /******************* 单例部分结束 (注意不要修改和拷贝到其他类)********************************/

    // ***********************************************************************
    // 电台数据
    // *********************************************************************** 

    /**
     * 获取电台列表
     * 
     */
    public RadioList getRadioListSync() {
        String function = "http://openapi.baidu.com/rest/2.0/music/radio/catalog?";
        RadioList list = new RadioList();
        DataAcquirer<RadioList> acquirer = new DataAcquirer<RadioList>();
        // The catalog request sends no parameters, so null is passed in place of the map.
        return acquirer.acquire(mContext, function, null, list);
    }

    /**
     * 异步获取电台列表
     * 
     * @param listener
     */
    public Job getRadioListAsync(final RadioListener listener) {

        // The RadioList is kept in a field between run, which fetches it, and onPostRun, which
        // passes it to the listener when one was given.
        Job job = new Job() {
            RadioList mRadioList;

            @Override
            protected void run() {
                mRadioList = getRadioListSync();
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetRadioList(mRadioList);
                }
            }

        };
        DataRequestThreadPool.submit(job);
        return job;
    }

    /**
     * 获取公共电台歌单
     * 
     * @param channelId 电台的频道ID
     * @param pageSize 需要的电台歌曲个数, 会经MusicHelper.getPageSize处理
     * @param pageNo 当页第几个？是从0开始的
     */
    public  Channel getPublicChannelSync(long channelId, int pageSize, int pageNo) {
        com.baidu.music.model.Channel channel = new Channel();

        // Pages start at 0, so pageNo 0 is accepted. A negative pageNo, or a pageSize of zero or
        // less, returns an error-coded Channel and makes no request.
        if (pageNo < 0 || pageSize <= 0) {
            channel.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return channel;
        }
        String function = "http://openapi.baidu.com/rest/2.0/music/radio/songlist?";
        // The size is rewritten only after the check has passed. The value sent is whatever
        // getPageSize returns for the caller's positive number.
        pageSize = MusicHelper.getPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channelid", String.valueOf(channelId));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));

        DataAcquirer<Channel> acquirer = new DataAcquirer<Channel>();

        // The Channel that DataAcquirer returns replaces the empty one handed in, and that
        // returned object is what the caller receives.
        channel = acquirer.acquire(mContext, function, params, channel, CACHE_TIME_ONE_SECOND);
        return channel;
    }

    /**
     * 异步获取公共电台歌单
     * 
     * @param channelId 电台的频道ID
     * @param pageSize 需要的电台歌曲个数, 会经MusicHelper.getPageSize处理
     * @param pageNo 当页第几个？是从0开始的
     * @param listener
     */
    public Job getPublicChannelAsync(final long channelId, final int pageSize,
            final int pageNo, final RadioListener listener) {

        Job job = new Job() {
            Channel mChannel;

            @Override
            protected void run() {
                // The constructor arguments captured here are checked again on each run, so
                // invalid paging reaches the listener as an error-coded Channel.
                mChannel = getPublicChannelSync(channelId, pageSize, pageNo);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetPublicChannel(mChannel);
                }
            }

        };
        DataRequestThreadPool.submit(job);
        return job;
    }

    /**
     * 获取歌手电台歌单
     * 
     * @param channelId 歌手ID
     * @param pageSize 需要的电台歌曲个数, 会经MusicHelper.getPageSize处理
     * @param pageNo 当页第几个？是从0开始的
     */
    public Channel getArtistChannelSync(long channelId, int pageSize, int pageNo) {

        com.baidu.music.model.Channel channel = new Channel();

        // The checks and normalization match getPublicChannelSync. Only the endpoint differs, and
        // channelId is sent under the key artist_id.
        if (pageNo < 0 || pageSize <= 0) {
            channel.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return channel;
        }

        String function = "http://openapi.baidu.com/rest/2.0/music/radio/artistsonglist?";
        pageSize = MusicHelper.getPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("artist_id", String.valueOf(channelId));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));

        DataAcquirer<Channel> acquirer = new DataAcquirer<Channel>();

        channel = acquirer.acquire(mContext, function, params, channel, CACHE_TIME_ONE_SECOND);
        return channel;
    }

    /**
     * 异步获歌手电台歌单
     * 
     * @param channelId 歌手ID
     * @param pageSize 需要的电台歌曲个数, 会经MusicHelper.getPageSize处理
     * @param pageNo 当页第几个？是从0开始的
     * @param listener
     */
    public Job getArtistChannelAsync(final long channelId,
            final int pageSize, final int pageNo, final RadioListener listener) {

        // The Channel is kept in the field set by run and read by onPostRun. Only
        // onGetArtistChannel is called on the listener.
        Job job = new Job() {
            Channel mChannel;
            @Override
            protected void run() {
                mChannel = getArtistChannelSync(channelId, pageSize, pageNo);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetArtistChannel(mChannel);
                }
            }
        };
        DataRequestThreadPool.submit(job);
        return job;
    }

    /**
     * 异步 监听器
     */
    public interface RadioListener {
        /**
         * A single listener type serves all three async calls, so an implementer must provide all
         * three methods even when it uses just one.
         */
        public void onGetRadioList(RadioList radios);

        public void onGetPublicChannel(Channel channel);

        public void onGetArtistChannel(Channel channel);
    }

}
