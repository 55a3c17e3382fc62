/*
 * Holds one song's metadata read from a JSON object, plus the playable MusicFile entries attached
 * to it. parse first picks the object that carries the song fields (songinfo, then content, then
 * the root itself). It fills each public String field from its key, trying alternate key names
 * where the response may differ, and strips em tags from the title, artist and album title. A
 * songurl.url array, when present, is turned into MusicFile items through JSONHelper.
 * calculateMemSize then sums string lengths across the song and its files, and isValid checks only
 * that an id was found.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;
import com.baidu.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Music extends BaseObject {

    /**
     * 曲目ID
     */
    public String mId;

    /**
     * 歌词地址
     */
    public String mLrcLink;

    public String mPicPremium;

    public String mPicBig;

    /**
     * 歌曲对应的专辑封面小图
     */
    public String mPicSmall;

    public String mUid;

    /**
     * 歌名
     */
    public String mTitle;

    /**
     * 歌手名
     */
    public String mArtist;

    /**
     * 歌手ID
     */
    public String mArtistId;

    /**
     * 专辑ID
     */
    public String mAlbumId;

    /**
     * 专辑中的第几首
     */
    public String mAlbumNo;

    /**
     * 专辑标题
     */
    public String mAlbumTitle;

    public String mLanguage;

    public String mCountry;

    /**
     * 作曲
     */
    public String mCompose;

    public String mPublishTime;

    /**
     * 歌曲播放的时间
     */
    public String mFileDuration;

    public String mCopyType;

    /**
     * 作词
     */
    public String mLyricist;

    public String mArea;

    public String mVersion;

    public String mDescription;

    public String mAutoId;

    public String mUpdateDate;

    public String mIsNew;

    public String mRank;

    public String mHavehigh;

    public String mRates;

    public String mResouceType;

    public String mRelateStatus;

    public String mPicHuge;

    /**
     * Starts as an empty list, so addItem works before any parse. setItems and parse replace it
     * with whatever list they receive, and getItems hands out this same list rather than a copy.
     */
    private List<MusicFile> mMusicFiles = new ArrayList<MusicFile>();

    public void addItem(MusicFile file) {
        mMusicFiles.add(file);
    }

    public List<MusicFile> getItems() {
        return mMusicFiles;
    }

    public void setItems(List<MusicFile> list) {
        mMusicFiles = list;
    }

    public Music() {
        super();
    }

    /**
     * Builds a debug string of the fields. The labels mSongId, mSongWriting and mAllrate print
     * mId, mLyricist and mRates.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Music [mErrorCode=");
        builder.append(mErrorCode);
        builder.append(", mErrorDescription=");
        builder.append(mErrorDescription);
        builder.append(", mSongId=");
        builder.append(mId);
        builder.append(", mLrcLink=");
        builder.append(mLrcLink);
        builder.append(", mPicBig=");
        builder.append(mPicBig);
        builder.append(", mPicSmall=");
        builder.append(mPicSmall);
        builder.append(", mUid=");
        builder.append(mUid);
        builder.append(", mTitle=");
        builder.append(mTitle);
        builder.append(", mArtist=");
        builder.append(mArtist);
        builder.append(", mArtistId=");
        builder.append(mArtistId);
        builder.append(", mAlbumId=");
        builder.append(mAlbumId);
        builder.append(", mAlbumNo=");
        builder.append(mAlbumNo);
        builder.append(", mAlbumTitle=");
        builder.append(mAlbumTitle);
        builder.append(", mLanguage=");
        builder.append(mLanguage);
        builder.append(", mCountry=");
        builder.append(mCountry);
        builder.append(", mCompose=");
        builder.append(mCompose);
        builder.append(", mPublishTime=");
        builder.append(mPublishTime);
        builder.append(", mFileDuration=");
        builder.append(mFileDuration);
        builder.append(", mCopyType=");
        builder.append(mCopyType);
        builder.append(", mSongWriting=");
        builder.append(mLyricist);
        builder.append(", mArea=");
        builder.append(mArea);
        builder.append(", mVersion=");
        builder.append(mVersion);
        builder.append(", mDescription=");
        builder.append(mDescription);
        builder.append(", mAutoId=");
        builder.append(mAutoId);
        builder.append(", mUpdateDate=");
        builder.append(mUpdateDate);
        builder.append(", mIsNew=");
        builder.append(mIsNew);
        builder.append(", mRank=");
        builder.append(mRank);
        builder.append(", mResouceType=");
        builder.append(mResouceType);
        builder.append(", mRelateStatus=");
        builder.append(mRelateStatus);
        builder.append(", mHavehigh=");
        builder.append(mHavehigh);
        builder.append(", mAllrate=");
        builder.append(mRates);
        builder.append(", mMusicFiles=");
        builder.append(mMusicFiles);
        builder.append("]");
        return builder.toString();
    }

    /**
     * Estimates size as the total char count of the string fields it names, plus each non-null
     * MusicFile's own estimate; a null field counts as zero. For example, id "123" and title "Hi",
     * with every other named field null and no files, give 3 + 2 = 5.
     */
    @Override
    public long calculateMemSize() {
        long size = 0;

        size += (mId == null ? 0 : mId.length());
        size += (mLrcLink == null ? 0 : mLrcLink.length());
        size += (mPicBig == null ? 0 : mPicBig.length());
        size += (mPicSmall == null ? 0 : mPicSmall.length());
        size += (mUid == null ? 0 : mUid.length());
        size += (mTitle == null ? 0 : mTitle.length());
        size += (mArtist == null ? 0 : mArtist.length());
        size += (mArtistId == null ? 0 : mArtistId.length());
        size += (mAlbumId == null ? 0 : mAlbumId.length());
        size += (mAlbumNo == null ? 0 : mAlbumNo.length());
        size += (mAlbumTitle == null ? 0 : mAlbumTitle.length());
        size += (mLanguage == null ? 0 : mLanguage.length());
        size += (mCountry == null ? 0 : mCountry.length());
        size += (mCompose == null ? 0 : mCompose.length());
        size += (mPublishTime == null ? 0 : mPublishTime.length());
        size += (mFileDuration == null ? 0 : mFileDuration.length());
        size += (mCopyType == null ? 0 : mCopyType.length());
        size += (mLyricist == null ? 0 : mLyricist.length());
        size += (mArea == null ? 0 : mArea.length());
        size += (mVersion == null ? 0 : mVersion.length());
        size += (mDescription == null ? 0 : mDescription.length());
        size += (mAutoId == null ? 0 : mAutoId.length());
        size += (mUpdateDate == null ? 0 : mUpdateDate.length());
        size += (mIsNew == null ? 0 : mIsNew.length());
        size += (mRank == null ? 0 : mRank.length());
        size += (mResouceType == null ? 0 : mResouceType.length());
        size += (mRelateStatus == null ? 0 : mRelateStatus.length());
        // When CollectionUtil reports the file list empty, the sum ends here with only the song's
        // own text lengths.
        if (CollectionUtil.isEmpty(mMusicFiles)) {
            return size;
        }
        for (MusicFile musicFile : mMusicFiles) {
            if (musicFile != null) {
                size += musicFile.calculateMemSize();
            }
        }
        return size;
    }

    @Override
    protected void parse(JSONObject obj) {
        // Files are read only when the songurl key exists, and then they always replace the
        // current list with JSONHelper's result. The array passed in stays null when songurl is
        // not an object or has no url array.
        if (obj.has("songurl")) {
            JSONObject url = obj.optJSONObject("songurl");
            JSONArray array = null;
            if (url != null) {
                array = url.optJSONArray("url");
            }
            JSONHelper<MusicFile> helper = new JSONHelper<MusicFile>();
            List<MusicFile> lists = helper.parseJSONArray(array, new MusicFile());
            setItems(lists);
        }
        // 歌曲信息可能在songinfo、content中，或直接在根对象中
        JSONObject info = obj.optJSONObject("songinfo");
        // optJSONObject returns null both for a missing key and for a value that is not an object,
        // so either case falls through to the next candidate.
        if (info == null) {
            info = obj.optJSONObject("content");
        }

        if (info == null) {
            info = obj;
        }
        // song_id takes precedence, and songid is read only when the first yields an empty id, so
        // a response carrying both keys keeps song_id.
        mId = info.optString("song_id");
        if (TextUtil.isEmpty(mId)) {
            mId = info.optString("songid");
        }
        // filterEmTag turns a missing or empty title into null rather than an empty string, so
        // mTitle may be null after parse.
        mTitle = filterEmTag(info.optString("title"));

        // The artist name is tried under artist_name, then author, then artist. The first
        // non-empty value wins, and em tags are removed only after that choice.
        mArtist = info.optString("artist_name");
        if(TextUtil.isEmpty(mArtist)){
            mArtist = info.optString("author");
        }
        if(TextUtil.isEmpty(mArtist)){
            mArtist = info.optString("artist");
        }
        mArtist = filterEmTag(mArtist);
        mUid = info.optString("ting_uid");
        mArtistId = info.optString("artist_id");

        mAlbumId = info.optString("album_id");
        mLrcLink = info.optString("lrclink");
        mAlbumTitle = filterEmTag(info.optString("album_title"));
        mLanguage = info.optString("language");
        mPicBig = info.optString("pic_big");
        mPicPremium = info.optString("pic_premium");
        mPicHuge = info.optString("pic_huge");
        // pic_s500 stands in for pic_big only when pic_big is empty; thumb fills pic_small below
        // in the same way.
        if (TextUtil.isEmpty(mPicBig)) {
            mPicBig = info.optString("pic_s500");
        }
        mPicSmall = info.optString("pic_small");
        if (TextUtil.isEmpty(mPicSmall)) {
            mPicSmall = info.optString("thumb");
        }
        mCountry = info.optString("country");
        mCompose = info.optString("compose");
        mLyricist = info.optString("songwriting");
        mArea = info.optString("area");
        mPublishTime = info.optString("publishtime");
        mFileDuration = info.optString("file_duration");
        mAlbumNo = info.optString("album_no");
        mVersion = info.optString("versions");
        // versions is the preferred key and version is read only when it is empty.
        if (TextUtil.isEmpty(mVersion)) {
            mVersion = info.optString("version");
        }
        mDescription = info.optString("song_desc");
        mCopyType = info.optString("copy_type");
        mAutoId = info.optString("auto_id");
        mUpdateDate = info.optString("update_date");
        mIsNew = info.optString("is_new");
        mRank = info.optString("rank_change");
        mResouceType = info.optString("resouce_type");
        mRelateStatus = info.optString("relate_status");
        mHavehigh = info.optString("havehigh");
        mRates = info.optString("all_rate");
    }

    /**
     * Removes em highlight tags and returns null for empty input. The pattern <.em> matches any
     * single character between < and em, so it covers closing forms as well. For example,
     * "<em>Love</em> Song" becomes "Love Song".
     */
    private String filterEmTag(String filterString) {
        if (TextUtil.isEmpty(filterString)) {
            return null;
        }
        String result = filterString.replaceAll("(<.em>)|(<em>)|(</em>)", "");
        return result;
    }

    /**
     * 是否是有效的Music item
     */
    public boolean isValid() {
        // A song counts as valid only when parse or a caller has set a non-empty id; no other
        // field is checked.
        if (TextUtil.isEmpty(mId)) {
            return false;
        }
        return true;
    }

    /**
     * 是否为有效的MusicId
     * 
     * @param musicId
     */
    public static boolean isValidId(long musicId) {
        // Zero and negative ids are rejected, and any positive id, for example 1, is accepted.
        if (musicId <= 0) {
            return false;
        }
        return true;
    }

}
