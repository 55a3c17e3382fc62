/*
 * Holds one artist's profile as flat strings read from a JSON object, including counts, four
 * avatar sizes and personal details. parse copies each known key into its field without unwrapping
 * any sub-object. calculateMemSize turns the string lengths into a rough size estimate, which list
 * types such as ArtistList add up.
 */
package com.baidu.music.model;

import org.json.JSONObject;

public class Artist extends BaseObject {
    public String mUid;
    public String mName;
    public String mArea;
    public String mCountry;
    public String mAvatarBig;
    public String mAvatarMiddle;
    public String mAvatarSmall;
    public String mAvatarMini;
    public String mCompany;
    /**
     * Album and song totals are kept as the text received, not converted to numbers.
     */
    public String mAlbumCount;
    public String mMusicCount;
    public String mBirthday;
    public String mConstellation;
    public String mIntro;
    public String mHeight;
    public String mWeight;
    public String mBloodType;
    public String mArtistId;
    /**
     * Read from firstchar; ArtistInArea groups artists by its own letter keys rather than by this
     * value.
     */
    public String firstChar;

    @Override
    public String toString() {
        return "Artist [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mUid=" + mUid + ", mName=" + mName + ", mArea=" + mArea + ", mCountry=" + mCountry
                + ", mAvatarBig=" + mAvatarBig + ", mAvatarMiddle=" + mAvatarMiddle + ", mAvatarSmall=" + mAvatarSmall + ", mAvatarMini=" + mAvatarMini + ", mCompany=" + mCompany + ", mAlbumCount="
                + mAlbumCount + ", mMusicCount=" + mMusicCount + ", mBirth=" + mBirthday + ", mConstellation=" + mConstellation + ", mIntro=" + mIntro + ", mHeight=" + mHeight + ", mWeight="
                + mWeight + ", mBloodType=" + mBloodType + ", mArtistId=" + mArtistId + "]";
    }

    /**
     * Counts one unit per char of each non-null string field; for example, mUid "42" and mName
     * "Ann" with the rest null give 5.
     */
    @Override
    public long calculateMemSize() {
        long size = 0;
        size += mUid == null ? 0 : mUid.length();
        size += mName == null ? 0 : mName.length();
        size += mArea == null ? 0 : mArea.length();
        size += mCountry == null ? 0 : mCountry.length();
        size += mArtistId == null ? 0 : mArtistId.length();
        size += mAvatarBig == null ? 0 : mAvatarBig.length();
        size += mAvatarMiddle == null ? 0 : mAvatarMiddle.length();
        size += mAvatarSmall == null ? 0 : mAvatarSmall.length();
        size += mAvatarMini == null ? 0 : mAvatarMini.length();
        size += mCompany == null ? 0 : mCompany.length();
        size += mAlbumCount == null ? 0 : mAlbumCount.length();
        size += mMusicCount == null ? 0 : mMusicCount.length();
        size += mBirthday == null ? 0 : mBirthday.length();
        size += mConstellation == null ? 0 : mConstellation.length();
        size += mIntro == null ? 0 : mIntro.length();
        size += mHeight == null ? 0 : mHeight.length();
        size += mWeight == null ? 0 : mWeight.length();
        size += mBloodType == null ? 0 : mBloodType.length();
        return size;
    }

    /**
     * JSON keys differ from field names in places: ting_uid fills mUid, birth fills mBirthday,
     * stature fills mHeight, and songs_total and albums_total fill the two count strings.
     */
    @Override
    protected void parse(final JSONObject obj) {
        // optString substitutes an empty string for an absent key, so after parse these fields
        // hold strings rather than null.
        mUid = obj.optString("ting_uid");
        mName = obj.optString("name");
        mMusicCount = obj.optString("songs_total");
        mAlbumCount = obj.optString("albums_total");
        mAvatarBig = obj.optString("avatar_big");
        mAvatarMiddle = obj.optString("avatar_middle");
        mAvatarSmall = obj.optString("avatar_small");
        mAvatarMini = obj.optString("avatar_mini");
        mArtistId = obj.optString("artist_id");
        mArea = obj.optString("area");
        mCountry = obj.optString("country");
        mCompany = obj.optString("company");
        mAlbumCount = obj.optString("albums_total");
        mConstellation = obj.optString("constellation");
        mBirthday = obj.optString("birth");
        mIntro = obj.optString("intro");
        mHeight = obj.optString("stature");
        mWeight = obj.optString("weight");
        mBloodType = obj.optString("bloodtype");
        firstChar = obj.optString("firstchar");
    }
}
