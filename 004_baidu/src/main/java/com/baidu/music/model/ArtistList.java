/*
 * Parses a response into an artist total, kept as text in mNum, and the Artist objects from its
 * artist array. getTotalCount converts that text on demand.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;
import com.baidu.utils.TextUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Artist list
 * 
 */
public class ArtistList extends BaseObject {
    /**
     * artist number
     */
    public String mNum;

    public List<Artist> mItems;

    public void addItem(Artist item) {
        this.mItems.add(item);
    }

    public List<Artist> getItems() {
        return mItems;
    }

    /**
     * Returns 0 when TextUtil reports mNum empty, or when mNum is not an integer, in which case
     * the stack trace is printed. For example, "12" gives 12 and "abc" gives 0.
     */
    public int getTotalCount() {
        if (TextUtil.isEmpty(mNum)) {
            return 0;
        }
        int count = 0;
        try {
            count = Integer.parseInt(mNum);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return count;
    }

    public void setItems(List<Artist> items) {
        mItems = items;
    }

    @Override
    public String toString() {
        return "ArtistList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mNum=" + mNum + ", mItems=" + mItems + "]";
    }

    /**
     * mNum adds a flat 4 whatever its text length, then each non-null artist adds its own
     * estimate.
     */
    @Override
    public long calculateMemSize() {
        long size = 0;
        // mNum
        size += 4;
        if (CollectionUtil.isEmpty(mItems)) {
            return size;
        }
        for (Artist artist : mItems) {
            if (artist == null) {
                continue;
            }
            size += artist.calculateMemSize();
        }
        return size;
    }

    @Override
    protected void parse(final JSONObject obj) {
        // Replaces mItems outright; a missing artist array is handed to JSONHelper as null.
        mNum = obj.optString("nums");
        JSONArray array = obj.optJSONArray("artist");
        List<Artist> artists = new JSONHelper<Artist>().parseJSONArray(array, new Artist());
        setItems(artists);
    }
}
