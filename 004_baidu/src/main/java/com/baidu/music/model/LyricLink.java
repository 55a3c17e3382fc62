/*
 * Model for one external lyric link. parse copies the song title, singer and lrclink URL from
 * JSON, getting empty strings when keys are absent because of optString. calculateMemSize sums
 * their character counts, treating null fields as 0.
 */
package com.baidu.music.model;

import org.json.JSONObject;

/**
 * 歌词外链
 * 由 歌名、歌手、歌词外链地址 构成，继承{@link BaseObject}
 */
public class LyricLink extends BaseObject {
    public String mTitle; // [必要]</br>歌名
    public String mArtist; // [必要]</br>歌手
    public String mLyricLink; // [必要]</br>歌词外链地址

    @Override
    public long calculateMemSize() {
        long size = 0L;
        size += mTitle == null ? 0 : mTitle.length();
        size += mArtist == null ? 0 : mArtist.length();
        size += mLyricLink == null ? 0 : mLyricLink.length();
        return size;
    }

    /**
     * 解析Json数据，json{@link JSONObject}
     * @param json :{@link JSONObject}  
     * @return void
     */
    @Override
    protected void parse(JSONObject json) {
        this.mTitle = json.optString("song");
        this.mArtist = json.optString("singer");
        this.mLyricLink = json.optString("lrclink");
    }
}
