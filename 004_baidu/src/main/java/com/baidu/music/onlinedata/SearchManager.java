/*
 * Runs searches against the remote music API: song search, query suggestions, lyric-link lookup,
 * artist photo and album picture. Song search and suggestions return model objects filled by
 * DataAcquirer. The lyric lookup reuses song search and takes the lyric link of the first hit. The
 * two picture lookups send different type values to one photo endpoint and read the url from an
 * Avatar. Every sync method has an async twin that runs it in a Job on DataRequestThreadPool and
 * reports through one SearchListener method.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.Avatar;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;
import com.baidu.music.model.SearchResult;
import com.baidu.music.model.SearchSuggestion;
import com.baidu.utils.TextUtil;

import java.util.HashMap;

/**
 * 搜索数据模块
 */
public class SearchManager {

    /******************** 单例部分 *************************/
    private static volatile SearchManager instance = null;

    // 缓存有效时间 半小时
    private static final long VALID_TIME = 1000 * 60 * 30;

    /**
     * Taken from the getInstance call that creates the instance, and used by every request this
     * manager sends.
     */
    private Context mContext;

    private SearchManager() {
    }

    /**
     * Declared protected and uses double-checked locking with a volatile field, as in the other
     * managers.
     */
    protected static SearchManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (SearchManager.class) {
            if (instance == null) {
                instance = new SearchManager(context);
            }
        }
        return instance;
    }

    private SearchManager(Context context) {
        this.mContext = context;
    }

    /******************** 单例部分结束 (注意不要修改和拷贝到其他类)*************************/

    // ****************************************************
    // 搜索相关接口
    // **************************************************** 

    /**
     * 同步搜索音乐
     * 
     * @param keyword 需要搜索的字
     * @param pageNo 当前页
     * @param pageSize 每页大小
     */
    public SearchResult searchMusicSync(String keyword, int pageNo, int pageSize) {
        SearchResult result = new SearchResult();

        // An empty keyword, as judged by TextUtil.isEmpty, a negative page or a non-positive size
        // returns an error-coded SearchResult with no request.
        if (TextUtil.isEmpty(keyword) || pageNo < 0 || pageSize <= 0) {
            result.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return result;
        }
        // Normalization runs after validation, so it only ever receives a positive size.
        pageSize = MusicHelper.getPageSize(pageSize);
        String function = "http://openapi.baidu.com/rest/2.0/music/search/common?";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("query", keyword);
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));

        DataAcquirer<SearchResult> da = new DataAcquirer<SearchResult>();
        // Passes VALID_TIME as the cache time: 1000 * 60 * 30 = 1,800,000 ms, which is half an
        // hour.
        return da.acquire(mContext, function, params, result, VALID_TIME);
    }

    /**
     * 异步搜素音乐
     * 
     * @param keyword 需要搜索的字
     * @param pageNo 当前页
     * @param pageSize 每页大小
     * @param listener
     */
    public Job searchMusicAsync(final String keyword, final int pageNo,
            final int pageSize, final SearchListener listener) {

        // The result is held in a field between run and onPostRun. The listener receives it
        // through onSearchMusic.
        Job job = new Job() {
            SearchResult mSearchResult;

            @Override
            protected void run() {
                mSearchResult = searchMusicSync(keyword, pageNo, pageSize);
            }

            protected void onPostRun() {
                if (listener != null) {
                    listener.onSearchMusic(mSearchResult);
                };
            }
        };
        DataRequestThreadPool.submit(job);
        return job;
    }

    /**
     * 获取搜索联想接口
     * 
     * @param keyword 需要搜索的字
     */
    public SearchSuggestion getSearchSuggestionSync(String keyword) {
        SearchSuggestion suggestion = new SearchSuggestion();

        // An empty keyword returns an error-coded SuggestionSuggestion-free object, that is, an
        // error-coded SearchSuggestion, and makes no request.
        if (TextUtil.isEmpty(keyword)) {
            suggestion.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return suggestion;
        }

        String function = "http://openapi.baidu.com/rest/2.0/music/search/suggestion?";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("query", keyword);

        DataAcquirer<SearchSuggestion> acquirer = new DataAcquirer<SearchSuggestion>();
        // Uses the four-argument acquire, so no cache time is given here, unlike searchMusicSync.
        return acquirer.acquire(mContext, function, params, suggestion);
    }

    /**
     * 异步获取搜索联想
     * 
     * @param keyword 需要搜索的字
     * @param listener
     */
    public Job getSearchSuggestionAsync(final String keyword, final SearchListener listener) {

        Job job = new Job() {
            SearchSuggestion mSearchSuggestion;

            @Override
            protected void run() {
                mSearchSuggestion = getSearchSuggestionSync(keyword);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetSearchSuggestion(mSearchSuggestion);
                }
            }
        };
        DataRequestThreadPool.submit(job);
        return job;
    }

    /**
     * 同步查找歌词接口
     * 
     * @param musicTitle 歌曲名
     * @param artist 歌手名
     */
    public String searchLyricSync(String musicTitle, String artist) {
        // Without a title there is nothing to search, so the method returns null. The async form
        // then hands null to onSearchLyric.
        if (TextUtil.isEmpty(musicTitle)) {
            return null;
        }

        String query = null;

        if (TextUtil.isEmpty(artist)) {
            query = musicTitle;
        } else {
            // With an artist, the query joins title and artist with three dollar signs. For
            // example, title A and artist B give "A$$$B"; without an artist the title alone is
            // sent.
            query = musicTitle + "$$$" + artist;
        }

        // Goes through searchMusicSync, so the same validation, page-size normalization and
        // half-hour cache apply. This call asks for page 1 with size 10.
        SearchResult result = searchMusicSync(query, 1, 10);
        // A null result, a missing item list or an empty list all give null. That is the same
        // value returned for a missing title.
        if (result == null || result.mItems == null || result.mItems.size() == 0) {
            return null;
        }
        Music find = result.mItems.get(0);
        // Returns the lyric link of the first hit, not the lyric text.
        return find.mLrcLink;
    }

    /**
     * 异步查询歌词
     * 
     * @param musicTitle 歌曲名
     * @param artist 歌手名
     * @param listener
     */
    public Job searchLyricAsync(final String musicTitle, final String artist,
            final SearchListener listener) {
        Job job = new Job() {
            String mUrl;

            @Override
            protected void run() {
                mUrl = searchLyricSync(musicTitle, artist);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onSearchLyric(mUrl);
                }
            }
        };
        DataRequestThreadPool.submit(job);
        return job;
    }

    /**
     * 同步搜索歌手头像
     * 
     * @param artistName 歌手名
     */
    public String searchArtistAvatarSync(String artistName) {
        // An empty name returns null and makes no request.
        if (TextUtil.isEmpty(artistName)) {
            return null;
        }

        String url = null;
        String function = "http://openapi.baidu.com/rest/2.0/music/search/photo?";
        Avatar avatar = new Avatar();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("query", artistName);
        // This method sends type 0, while searchAlbumPictureSync sends type 1 to the same photo
        // endpoint.
        params.put("type", "0");

        DataAcquirer<Avatar> acquirer = new DataAcquirer<Avatar>();
        // The Avatar that acquire returns replaces the empty one. If the result is null, url stays
        // null.
        avatar = acquirer.acquire(mContext, function, params, avatar);
        if (avatar != null) {
            url = avatar.mUrl;
        }
        return url;

    }

    /**
     * 异步查询 搜索歌手头像
     * 
     * @param artistName 歌手名
     * @param listener
     */
    public Job searchArtistAvatarAsync(final String artistName, final SearchListener listener) {
        Job job = new Job() {
            String mUrl;

            @Override
            protected void run() {
                mUrl = searchArtistAvatarSync(artistName);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onSearchArtistAvatar(mUrl);
                }
            }
        };
        DataRequestThreadPool.submit(job);
        return job;
    }

    /**
     * 同步 搜索专辑图片
     * 
     * @param albumName 专辑
     * @param artist 歌手
     */
    public String searchAlbumPictureSync(String albumName, String artist) {
        // Either name on its own is enough to search. Null is returned only when both are empty.
        if (TextUtil.isEmpty(albumName) && TextUtil.isEmpty(artist)) {
            return null;
        }

        String url = null;
        Avatar avatar = new Avatar();

        String function = "http://openapi.baidu.com/rest/2.0/music/search/photo?";
        // The query joins album and artist with two dollar signs, e.g. "X$$Y". A null part becomes
        // an empty string.
        String query = (albumName == null ? "" : albumName) + "$$" + (artist == null ? "" : artist);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("query", query);
        // Sends type 1, which sets this request apart from the artist-photo request to the same
        // endpoint.
        params.put("type", "1");

        DataAcquirer<Avatar> acquirer = new DataAcquirer<Avatar>();
        avatar = acquirer.acquire(mContext, function, params, avatar);
        if (avatar != null) {
            url = avatar.mUrl;
        }
        return url;

    }

    /**
     * 异步查询 搜索专辑图片
     * 
     * @param albumName 专辑名
     * @param artistName 歌手名
     * @param listener
     */
    public Job searchAlbumPictureAsync(final String albumName, final String artistName,
            final SearchListener listener) {
        // The url is held in a field between run and onPostRun, and is null when the lookup had no
        // input or no Avatar came back.
        Job job = new Job() {
            String mUrl;

            @Override
            protected void run() {
                mUrl = searchAlbumPictureSync(albumName, artistName);
            }

            protected void onPostRun() {
                if (listener != null) {
                    listener.onSearchAlbumPicture(mUrl);
                }
            }
        };
        DataRequestThreadPool.submit(job);
        return job;
    }

    public interface SearchListener {
        /**
         * Each async method calls exactly one of these. The three url callbacks can receive null,
         * as the sync lookups show.
         */
        public void onSearchMusic(SearchResult result);

        public void onGetSearchSuggestion(SearchSuggestion suggestion);

        public void onSearchLyric(String url);

        public void onSearchArtistAvatar(String url);

        public void onSearchAlbumPicture(String url);
    }
}
