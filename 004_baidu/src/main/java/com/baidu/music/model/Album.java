/*
 * Holds one album's metadata parsed from a JSON response, plus an optional list of its songs as
 * Music objects. parse fills the fields from either an albumInfo sub-object or the top-level
 * object, and reads songlist from the top level. calculateMemSize adds string lengths and the
 * songs' own estimates into a rough size.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Album extends BaseObject {

    public String mAlbumId;
    public String mArtistUid;
    public String mArtist;
    /**
     * album's name
     */
    public String mTitle;
    /**
     * publish time
     */
    public String mPublishTime;
    public String mArtistId;
    public int mMusicCount;
    public String mPicSmall;
    public String mPicBig;

    public String mDescription;
    public String mPublisher;

    /**
     * sub items
     */
    public List<Music> mItems;

    /**
     * Appends to mItems, so setItems, or a parse that found songlist, must have supplied a list
     * first.
     */
    public void addItem(Music item) {
        this.mItems.add(item);
    }

    public List<Music> getItems() {
        return mItems;
    }

    /**
     * Returns the songs_total figure from the response, which can differ from the number of parsed
     * items in mItems.
     */
    public int getTotalCount() {
        return mMusicCount;
    }

    public void setItems(List<Music> items) {
        mItems = items;
    }

    @Override
    public String toString() {
        return "Album [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mAlbumId=" + mAlbumId + ", mArtistUid=" + mArtistUid + ", mArtist=" + mArtist
                + ", mTitle=" + mTitle + ", mArtistId=" + mArtistId + ", mMusicCount=" + mMusicCount + ", mDescription=" + mDescription + ", mPublishTime=" + mPublishTime + ", mPicSmall=" + mPicSmall
                + ", mPicBig=" + mPicBig + ", mPublisher=" + mPublisher + ", mItems=" + mItems + "]";
    }

    /**
     * Counts one unit per char of each non-null string, 4 for the int count, then each non-null
     * song's estimate. For example, id "12" and title "Abc", with everything else null and no
     * items, give 2 + 3 + 4 = 9.
     */
    @Override
    public long calculateMemSize() {
        long size = 0;
        size += mAlbumId == null ? 0 : mAlbumId.length();
        size += mArtistUid == null ? 0 : mArtistUid.length();
        size += mArtist == null ? 0 : mArtist.length();
        size += mTitle == null ? 0 : mTitle.length();
        size += mArtistId == null ? 0 : mArtistId.length();

        size += 4;// mMusicCount;

        size += mDescription == null ? 0 : mDescription.length();
        size += mPublishTime == null ? 0 : mPublishTime.length();
        size += mPicSmall == null ? 0 : mPicSmall.length();
        size += mPicBig == null ? 0 : mPicBig.length();
        size += mPublisher == null ? 0 : mPublisher.length();

        if (CollectionUtil.isEmpty(mItems)) {
            return size;
        }
        for (Music music : mItems) {
            if (music == null) {
                continue;
            }
            size += music.calculateMemSize();
        }
        return size;
    }

    @Override
    protected void parse(final JSONObject obj) {
        // Album fields may come nested under albumInfo or flat in obj; falling back to obj lets
        // both shapes parse.
        JSONObject jsonObj = obj.optJSONObject("albumInfo");
        if (jsonObj == null) {
            jsonObj = obj;
        }

        mAlbumId = jsonObj.optString("album_id");
        if (mAlbumId != null) {
            mAlbumId = mAlbumId.trim();
        }
        mTitle = jsonObj.optString("title");
        mArtist = jsonObj.optString("author");
        // optInt yields 0 when songs_total is absent or not numeric.
        mMusicCount = jsonObj.optInt("songs_total");
        mPublishTime = jsonObj.optString("publishtime");
        mPicSmall = jsonObj.optString("pic_small");
        mPicBig = jsonObj.optString("pic_big");
        mDescription = jsonObj.optString("info");
        mPublisher = jsonObj.optString("publishcompany");
        mArtistUid = jsonObj.optString("artist_ting_uid");
        mArtistId = jsonObj.optString("artist_id");

        // songlist is looked up on obj, not jsonObj, so it sits beside albumInfo; without it,
        // mItems keeps whatever it held before.
        if (!obj.has("songlist")) {
            return;
        }

        JSONArray array = obj.optJSONArray("songlist");
        List<Music> list = new JSONHelper<Music>().parseJSONArray(array, new Music());
        setItems(list);
    }

}
