/*
 * Parses a page of songs from several response shapes into a list of Music items and a song count.
 * parse first reads the count from songnums, then looks for the song array under songlist, result
 * and song_list. A taginfo object overrides both the count and the array, and as a last resort
 * song_list is taken from a key containing billboard. The chosen array goes through JSONHelper
 * with Music as the template, and the list size stands in for the count when the response gave
 * none.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;
import com.baidu.utils.TextUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicList extends BaseObject {

    private String mType;

    /**
     * Null until setItems or parse assigns it, so addItem needs one of those to run first.
     */
    public List<Music> mItems;

    public int mCount;

    public void addItem(Music music) {
        mItems.add(music);
    }

    public MusicList() {
        super();
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public List<Music> getItems() {
        return mItems;
    }

    public void setItems(List<Music> list) {
        mItems = list;
    }

    public int getCount() {
        return mCount;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MusicList [mErrorCode=");
        builder.append(mErrorCode);
        builder.append(", mErrorDescription=");
        builder.append(mErrorDescription);
        builder.append(", mItems=");
        builder.append(mItems);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public long calculateMemSize() {
        long size = 0;
        size += (mType == null ? 0 : mType.length());
        // A fixed 4 is added on top of the type's length, even when the list is empty.
        size += 4;
        if (CollectionUtil.isEmpty(mItems)) {
            return size;
        }
        for (Music music : mItems) {
            if (music != null) {
                size += music.calculateMemSize();
            }
        }
        return size;
    }

    @Override
    protected void parse(JSONObject json) {
        String countStr = json.optString("songnums");
        // A missing or empty songnums gives 0. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException out of parse.
        mCount = TextUtil.isEmpty(countStr) ? 0 : Integer.parseInt(countStr);
        JSONArray array = json.optJSONArray("songlist");
        if (array == null) {
            array = json.optJSONArray("result");
        }
        if (array == null) {
            array = json.optJSONArray("song_list");
        }
        // When taginfo is present it replaces json for the rest of parse. Both the count and the
        // array then come from it, and any earlier songlist, result or song_list match is
        // discarded.
        if (json.has("taginfo")) {
            json = json.optJSONObject("taginfo");
            mCount = json.optInt("count");
            array = json.optJSONArray("songlist");
        }
        if (array == null) {
            // 取最后一个名称中含有billboard的对象中的song_list
            Iterator<String> keys = json.keys();
            String key = null;
            JSONObject obj = null;
            // Every key is visited and each billboard match overwrites obj, so when several keys
            // match, the iterator's order decides which one is used.
            while (keys.hasNext()) {
                key = keys.next();
                if (!TextUtil.isEmpty(key) && key.contains("billboard")) {
                    obj = json.optJSONObject(key);
                }
            }
            if (obj != null) {
                array = obj.optJSONArray("song_list");
            }
        }
        JSONHelper<Music> helper = new JSONHelper<Music>();
        List<Music> lists = helper.parseJSONArray(array, new Music());
        // The list size replaces the count only when the response gave no positive count. For
        // example, no songnums and 20 parsed songs give mCount 20, while songnums "300" keeps 300.
        if (mCount <= 0 && !CollectionUtil.isEmpty(lists)) {
            mCount = lists.size();
        }
        setItems(lists);
    }

}
