/*
 * Fetches chart song lists by chart type, and the list of chart descriptions, from the remote
 * music API. The EXTRA_TYPE_ constants hold chart type strings of the kind getTopListSync sends as
 * its type parameter. Like TagManager, it stores no Context, so each call supplies one. Each async
 * method runs its sync counterpart in a Job on DataRequestThreadPool and reports through
 * TopListListener.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.MusicList;
import com.baidu.music.model.TopListDescriptionList;
import com.baidu.utils.TextUtil;

import java.util.HashMap;

public class TopListManager {
    /******************** 单例部分 *************************/
    private static volatile TopListManager instance = null;

    /**
     * The Context argument is not stored; each request method takes its own.
     */
    protected TopListManager(Context context) {
    }

    /**
     * Declared protected and uses the same double-checked locking as the other managers.
     */
    protected static TopListManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (TopListManager.class) {
            if (instance == null) {
                instance = new TopListManager(context);
            }
        }
        return instance;
    }

    /******************* 单例部分结束 (注意不要修改和拷贝到其他类)********************************/

    public static final String EXTRA_TYPE_NEW_SONGS = "1";// 新歌榜
    public static final String EXTRA_TYPE_HOT_SONGS = "2";// 热歌榜
    public static final String EXTRA_TYPE_ROCK_SONGS = "11";// "摇滚"
    public static final String EXTRA_TYPE_JAZ_SONGS = "12";// "爵士"
    public static final String EXTRA_TYPE_BALLADRY_SONGS = "13";// "流行"
    public static final String EXTRA_TYPE_FILM_SONGS = "14";// 影视金曲榜
    public static final String EXTRA_TYPE_KTV_SONGS = "6";// KTV热歌榜
    public static final String EXTRA_TYPE_HEGEMONY_SONGS = "7";// 音乐先锋
    public static final String EXTRA_TYPE_BILLBOARD_SONGS = "8";// billboard
    // 美国公告牌音乐排行榜
    public static final String EXTRA_TYPE_DANCE_MUSIC = "10";// 舞曲榜
    public static final String EXTRA_TYPE_UP_FAST_CHINESE_SONGS = "16";// 华语金曲榜
    public static final String EXTRA_TYPE_UP_FAST_WESTEN_SONGS = "17";// 欧美金曲榜
    public static final String EXTRA_TYPE_HITTO_CHINESE_SONGS = "18";// 中国TOP排行榜(内地榜)

    /**
     * 异步拉榜单工作
     * 
     * @param topListType 榜单类型
     * @param pageSize 需要多少首歌
     * @param pageNo 当前需要第几页
     * @param listener
     */
    public Job getTopListAsync(final Context context, final String topListType,
            final int pageNo, final int pageSize, final TopListListener listener) {
        // The MusicList is kept in a field between run and onPostRun, and delivered through
        // onGetTopList.
        Job job = new Job() {
            MusicList mMusicList;

            @Override
            protected void run() {
                mMusicList = getTopListSync(context, topListType, pageNo, pageSize);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetTopList(mMusicList);
                }
            }
        };     
        DataRequestThreadPool.submit(job);
        return job;
    }

    /**
     * 同步拉榜单工作
     * 
     * @param topListType 榜单类型
     * @param pageSize 需要多少首歌
     * @param pageNo 当前需要第几页
     */
    public MusicList getTopListSync(Context context, final String topListType,
            int pageNo, int pageSize) {
        final MusicList musicList = new MusicList();
        // The type is set before validation, so even an error-coded result tells the caller which
        // chart it belonged to.
        musicList.setType(topListType);
        // An empty type, a negative page or a non-positive size returns the error-coded list with
        // no request.
        if (TextUtil.isEmpty(topListType) || pageNo < 0 || pageSize <= 0) {
            musicList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return musicList;
        }
        final String function = "http://openapi.baidu.com/rest/2.0/music/billboard/billlist?";
        // Normalized after validation, as in the search and radio requests.
        pageSize = MusicHelper.getPageSize(pageSize);
        final HashMap<String, String> params = new HashMap<String, String>();
        // The type string is sent unchanged. For example, EXTRA_TYPE_HOT_SONGS sends type=2.
        params.put("type", topListType);
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));

        DataAcquirer<MusicList> da = new DataAcquirer<MusicList>();
        // Uses the four-argument acquire, so no cache time is passed for charts.
        return da.acquire(context, function, params, musicList);
    }

    /**
     * 异步拉榜单描述
     * 
     * @param listener
     */
    public Job getTopListDescAsync(final Context context, final TopListListener listener) {

        // The description list is kept in a field between run and onPostRun, and delivered through
        // onGetDescriptionList.
        Job job = new Job() {
            TopListDescriptionList mTopListDescriptionList;

            @Override
            protected void run() {
                mTopListDescriptionList = getTopListDescSync(context);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetDescriptionList(mTopListDescriptionList);
                }
            };
        };
        DataRequestThreadPool.submit(job);
        return job;
    }

    /**
     * 同步拉榜单描述
     */
    public TopListDescriptionList getTopListDescSync(Context context) {
        TopListDescriptionList list = new TopListDescriptionList();
        String function = "http://openapi.baidu.com/rest/2.0/music/plaza/columnDesc?";
        DataAcquirer<TopListDescriptionList> da = new DataAcquirer<TopListDescriptionList>();
        // Sends no parameters and uses the four-argument acquire with the caller's Context.
        return da.acquire(context, function, null, list);
    }

    public interface TopListListener {
        /**
         * getTopListAsync calls this method and getTopListDescAsync calls the other, so
         * implementers must provide both.
         */
        public void onGetTopList(MusicList musicList);

        public void onGetDescriptionList(TopListDescriptionList list);

    }
}
