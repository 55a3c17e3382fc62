/*
 * Wraps the desc array of a response as a list of TopListDescription records. parse passes the
 * array to JSONHelper with a TopListDescription template and stores the result through setItems.
 * calculateMemSize adds each non-null record's estimate.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopListDescriptionList extends BaseObject {

    /**
     * Null until setItems or parse assigns it, so addItem needs one of them to run first.
     */
    public List<TopListDescription> mItems;

    public void setItems(List<TopListDescription> list) {
        mItems = list;
    }

    public void addItem(TopListDescription topListDescription) {
        mItems.add(topListDescription);
    }

    public TopListDescriptionList() {
        super();
    }

    public List<TopListDescription> getItems() {
        return mItems;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Unlike the other list models, this string leaves out mErrorCode and mErrorDescription.
        builder.append("TopListDescriptionList [mItems=");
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
        for (TopListDescription item : mItems) {
            if (item != null) {
                size += item.calculateMemSize();
            }
        }
        return size;
    }

    @Override
    protected void parse(JSONObject json) {
        JSONArray array = json.optJSONArray("desc");
        JSONHelper<TopListDescription> helper = new JSONHelper<TopListDescription>();
        List<TopListDescription> lists = helper.parseJSONArray(array, new TopListDescription());
        setItems(lists);
    }

}
