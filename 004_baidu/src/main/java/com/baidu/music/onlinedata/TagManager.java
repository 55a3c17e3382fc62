/*
 * Fetches the tag catalog and paged song lists for a tag from the remote music API. Unlike the
 * managers that store a Context, this one keeps no state besides its instance. Every method takes
 * the Context to use. The async methods run the matching sync method in a Job on
 * DataRequestThreadPool and report through TagListener.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.MusicList;
import com.baidu.music.model.TagList;
import com.baidu.utils.TextUtil;

import java.util.HashMap;

public class TagManager {
    private static volatile TagManager instance = null;

    /**
     * The Context given to getInstance is dropped here; requests use the Context passed to each
     * call.
     */
    protected TagManager(Context context) {
    }

    protected static TagManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (TagManager.class) {
            if (instance == null) {
                instance = new TagManager(context);
            }
        }
        return instance;
    }

    /**
     * 异步获取标签列表
     */
    public Job getTagListAsync(final Context context, final TagListener listener) {
        // The TagList is kept in a field between run, which fetches it with the captured Context,
        // and onPostRun, which passes it to the listener.
        Job job = new Job() {
            TagList mTagList;

            @Override
            protected void run() {
                mTagList = getTagListSync(context);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetTagList(mTagList);
                }
            }
        };
        DataRequestThreadPool.submit(job);
        return job;
    }

    /**
     * 同步获取标签列表
     */
    public TagList getTagListSync(Context context) {
        String function = "http://openapi.baidu.com/rest/2.0/music/tag/catalog?";
        TagList list = new TagList();
        DataAcquirer<TagList> da = new DataAcquirer<TagList>();
        // The catalog request sends no parameters and uses the four-argument acquire without a
        // cache time.
        return da.acquire(context, function, null, list);
    }

    /**
     * 异步获取标签歌曲列表
     * 
     * @param tag 标签
     * @param pageSize 页的容量
     * @param pageNo 第几页(是从0开始的)
     */
    public Job getMusicListAsync(final Context context, final String tag,
            final int pageNo, final int pageSize, final TagListener listener) {
        // Captures the Context along with tag and paging, so the request runs with whatever
        // Context the caller supplied.
        Job job = new Job() {
            MusicList mMusicList;

            @Override
            protected void run() {
                mMusicList = getMusicListSync(context, tag, pageNo, pageSize);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetTagMusicList(mMusicList);
                }
            }
        };
        DataRequestThreadPool.submit(job);

        return job;
    }

    /**
     * 同步获取标签歌曲列表
     * 
     * @param tag 标签
     * @param pageSize 页的容量
     * @param pageNo 第几页(是从0开始的)
     */
    public MusicList getMusicListSync(
            Context context, String tag, int pageNo, int pageSize) {
        MusicList list = new MusicList();
        // An empty tag, a negative page or a non-positive size returns an error-coded MusicList
        // with no request.
        if (TextUtil.isEmpty(tag) || pageNo < 0 || pageSize <= 0) {
            list.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return list;
        }

        String function = "http://openapi.baidu.com/rest/2.0/music/tag/songlist?";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tagname", String.valueOf(tag));
        params.put("page_no", String.valueOf(pageNo));
        // pageSize is sent exactly as given and does not go through MusicHelper.getPageSize,
        // unlike the search, radio and chart requests.
        params.put("page_size", String.valueOf(pageSize));

        DataAcquirer<MusicList> da = new DataAcquirer<MusicList>();
        return da.acquire(context, function, params, list);
    }

    public interface TagListener {
        public void onGetTagList(TagList tagList);

        public void onGetTagMusicList(MusicList musicList);
    }

}
