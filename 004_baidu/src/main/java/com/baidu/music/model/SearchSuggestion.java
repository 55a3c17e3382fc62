/*
 * Collects search suggestion strings from a suggestion_list array. parse returns without change
 * when the object is null, lacks that key, or holds a value that is not an array. Otherwise it
 * appends each non-null, non-empty element to mItems, and calculateMemSize totals their lengths.
 */
package com.baidu.music.model;

import com.baidu.utils.CollectionUtil;
import com.baidu.utils.TextUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSuggestion extends BaseObject {

    public ArrayList<String> mItems = new ArrayList<String>();

    public SearchSuggestion() {
        super();
    }

    public void addItem(String item) {
        mItems.add(item);
    }

    public ArrayList<String> getItems() {
        return mItems;
    }

    @Override
    public long calculateMemSize() {
        long size = 0;
        if (CollectionUtil.isEmpty(mItems)) {
            return size;
        }
        for (String s : mItems) {
            if (s != null) {
                size += s.length();
            }
        }
        return size;
    }

    @Override
    protected void parse(JSONObject json) {
        // parse appends rather than replaces, so a second call adds to the items from earlier
        // calls.
        if (json == null || !json.has("suggestion_list")) {
            return;
        }
        JSONArray array = json.optJSONArray("suggestion_list");
        if (array == null) {
            return;
        }
        int length = array.length();
        String text = null;
        for (int i = 0; i < length; i++) {
            // JSON nulls are skipped, and a JSONException from getString is printed while the loop
            // goes on to the next element.
            if (!array.isNull(i)) {
                try {
                    text = array.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtil.isEmpty(text)) {
                    addItem(text);
                }
            }
        }
    }

}
