/*
 * Reads tag names from a title array into a list of strings. parse builds a new list from the
 * array and installs it with setItems. When title is missing or not an array, the previous list
 * stays in place. calculateMemSize sums the tags' char lengths.
 */
package com.baidu.music.model;

import com.baidu.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagList extends BaseObject {

    /**
     * Null until setItems or parse runs, so addItem needs one of them first and getItems may
     * return null.
     */
    private List<String> mItems;

    public void addItem(String item) {
        mItems.add(item);
    }

    public TagList() {
        super();
    }

    public List<String> getItems() {
        return mItems;
    }

    public void setItems(List<String> list) {
        mItems = list;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TagList [mErrorCode=");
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
        if (CollectionUtil.isEmpty(mItems)) {
            return size;
        }
        for (String tag : mItems) {
            if (tag != null) {
                size += tag.length();
            }
        }
        return size;
    }

    @Override
    protected void parse(JSONObject json) {
        JSONArray array = json.optJSONArray("title");
        if (array == null) {
            return;
        }
        List<String> lists = new ArrayList<String>();
        String item = null;
        for (int i = 0; i < array.length(); i++) {
            // optString converts each element to text, so every position adds one entry and the
            // list length matches the array's length.
            item = array.optString(i);
            lists.add(item);
        }
        setItems(lists);
    }

}
