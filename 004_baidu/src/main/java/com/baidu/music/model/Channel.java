/*
 * Model for a radio channel response. It reads the name, ids, thumbnail, song count and an
 * optional song list from JSON, and sums string lengths as a rough memory size. parse(JSONObject)
 * is reached through BaseObject.parse(String) after the error fields are read. It picks the nested
 * object that holds the channel data, fills the fields with fallback keys, and turns songlist
 * entries into Music items through JSONHelper.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;
import com.baidu.utils.LogUtil;
import com.baidu.utils.TextUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * [电台]</br> 内容:电台名称，电台Id，电台ArtistId，电台Thumb，歌曲数
 * 由歌曲详情{@link Music}构成的集合，继承{@link BaseObject}
 */
public class Channel extends BaseObject {
    public String mName; // [必要]</br>电台名称
    public String mChannelId; // [必要]</br>电台Id
    public String mArtistId; // [必要]</br>电台ArtistId
    public String mThumb; // [必要]</br>电台Thumb
    public String mMusicCount; // [必要]</br>歌曲数
    /**
     * Null until setItems or a parse that finds songlist; addItem needs it to be set first.
     */
    public List<Music> mItems; // 电台歌曲集合

    /**
     * 添加电台内歌曲
     * 
     * @param music :{@link Music}
     */
    public void addItem(Music music) {
        mItems.add(music);
    }

    /**
     * 获取电台歌曲集合
     * 
     * @return 电台歌曲集合：{@link #setItems(List)}
     */
    public List<Music> getItems() {
        return mItems;
    }

    /**
     * 设置电台歌曲集合
     * 
     * @param items 电台歌曲集合：{@link #getItems()}
     * @return void
     */
    public void setItems(List<Music> items) {
        mItems = items;
    }

    @Override
    public String toString() {
        return "Channel [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mName=" + mName
                + ", mChannelId=" + mChannelId + ", mArtistId=" + mArtistId + ", mThumb=" + mThumb + ", mCount="
                + mMusicCount + ", mItems=" + mItems + "]";
    }

    @Override
    public long calculateMemSize() {
        // Counts characters, not bytes. A null field adds 0 and each non-null Music adds its own
        // estimate. For example, name "Pop" and channelId "12" with every other field null and no
        // items give 5.
        long size = 0L;
        size += mName == null ? 0 : mName.length();
        size += mChannelId == null ? 0 : mChannelId.length();
        size += mArtistId == null ? 0 : mArtistId.length();
        size += mThumb == null ? 0 : mThumb.length();
        size += mMusicCount == null ? 0 : mMusicCount.length();

        if (CollectionUtil.isEmpty(mItems)) {
            return size;
        }

        for (Music music : mItems) {
            // Logs every element, including nulls, before the null check.
            LogUtil.d("caculateMemSize in Channel...music : " + music);
            if (music != null) {
                size += music.calculateMemSize();
            }
        }

        return size;
    }

    /**
     * 解析Json
     * 
     * @param object :{@link JSONObject}
     * @return void
     */
    @Override
    protected void parse(JSONObject object) {
        // The checks run in this order, so channelinfo wins when both result and channelinfo
        // exist; when neither exists, the top-level object itself holds the fields.
        JSONObject radioinfo = object;
        if (object.has("result")) {
            radioinfo = object.optJSONObject("result");
        }
        if (object.has("channelinfo")) {
            radioinfo = object.optJSONObject("channelinfo");
        }
        this.mName = radioinfo.optString("name");
        this.mArtistId = radioinfo.optString("artistid");
        this.mThumb = radioinfo.optString("thumb");
        // optString gives "" for a missing key, so an absent or empty thumb falls back to avatar.
        if (TextUtil.isEmpty(mThumb)) {
            this.mThumb = radioinfo.optString("avatar");
        }
        this.mMusicCount = radioinfo.optString("count");
        this.mChannelId = radioinfo.optString("channelid");
        // Same fallback for the name: an empty name is replaced by the channel key.
        if (TextUtil.isEmpty(mName)) {
            this.mName = radioinfo.optString("channel");
        }
        // Without songlist, mItems keeps its earlier value, which is null on a fresh object.
        if (!radioinfo.has("songlist")) {
            return;
        }
        JSONArray array = radioinfo.optJSONArray("songlist");
        // A fresh Music instance is passed to JSONHelper along with the array, and the returned
        // list replaces mItems.
        List<Music> songs = new JSONHelper<Music>().parseJSONArray(array, new Music());
        setItems(songs);
    }
}
