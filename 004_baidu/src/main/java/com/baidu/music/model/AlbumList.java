/*
 * Parses a page of albums whose JSON shape varies. The total may sit under nums or albumnums, and
 * the array may sit under albumList, albumlist, or a list nested in optional wrapper objects. Each
 * element becomes an Album, and the list size replaces a missing or non-positive total.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;
import com.baidu.utils.TextUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List of albums.
 */
public class AlbumList extends BaseObject {

    private int mCount;
    /**
     * album list
     */
    private List<Album> mItems;

    public void addItem(Album album) {
        this.mItems.add(album);
    }

    public List<Album> getItems() {
        return mItems;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public void setItems(List<Album> items) {
        mItems = items;
    }

    @Override
    public String toString() {
        return "AlbumList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mCount=" + mCount + ", mItems=" + mItems + "]";
    }

    @Override
    public long calculateMemSize() {
        long size = 0;
        // counter
        size += 4;

        if (CollectionUtil.isEmpty(mItems)) {
            return size;
        }
        for (Album album : mItems) {
            if (album == null) {
                continue;
            }
            size += album.calculateMemSize();
        }
        return size;
    }


    @Override
    protected void parse(final JSONObject obj0) {
        JSONObject obj = obj0;
        // nums wins; albumnums is tried only when TextUtil reports nums empty.
        String countStr = obj.optString("nums");
        if (TextUtil.isEmpty(countStr)) {
            countStr = obj.optString("albumnums");
        }

        // Integer.parseInt throws NumberFormatException for non-numeric text, and it is not caught
        // here.
        int count = TextUtil.isEmpty(countStr) ? 0 : Integer.parseInt(countStr);
        setCount(count);
        JSONArray array = obj.optJSONArray("albumList");
        if (array == null) {
            array = obj.optJSONArray("albumlist");
        }
        if (array == null) {
            // Each wrapper is entered only if present, so list may be found at
            // plaze_album_list.RM.album_list, at any shorter chain of these, or directly on obj.
            if (obj.has("plaze_album_list")) {
                obj = obj.optJSONObject("plaze_album_list");
            }
            if (obj.has("RM")) {
                obj = obj.optJSONObject("RM");
            }
            if (obj.has("album_list")) {
                obj = obj.optJSONObject("album_list");
            }
            array = obj.optJSONArray("list");
        }
        List<Album> items = new JSONHelper<Album>().parseJSONArray(array, new Album());
        setItems(items);
        // For example, no count keys and five parsed albums leave mCount at 5.
        if (getCount() <= 0 && items != null) {
            setCount(items.size());
        }

    }
}
