package com.baidu.music.model;

import org.json.JSONObject;

/**
 * A topic (an official song list): its code, title, description and picture, and its songs
 * read as MusicList reads them.
 */
public class Topic extends MusicList {

    public String mCode;

    public String mTitle;

    public String mDescription;

    public String mPic;

    @Override
    public long calculateMemSize() {
        long size = super.calculateMemSize();
        size += mCode == null ? 0 : mCode.length();
        size += mTitle == null ? 0 : mTitle.length();
        size += mDescription == null ? 0 : mDescription.length();
        size += mPic == null ? 0 : mPic.length();
        return size;
    }

    @Override
    protected void parse(JSONObject json) {
        mCode = json.optString("code");
        mTitle = json.optString("title");
        mDescription = json.optString("desc");
        mPic = json.optString("pic");
        super.parse(json);
    }

    @Override
    public String toString() {
        return "Topic [mErrorCode=" + mErrorCode + ", mCode=" + mCode + ", mTitle=" + mTitle + ", mItems=" + mItems + "]";
    }
}
