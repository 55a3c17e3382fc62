package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.List;

import org.json.JSONObject;

/** A page of topics (the "diylist" array) and their total ("nums"). */
public class TopicList extends BaseObject {

    public List<Topic> mItems;

    public int mCount;

    public List<Topic> getItems() {
        return mItems;
    }

    @Override
    public long calculateMemSize() {
        long size = 0;
        if (!CollectionUtil.isEmpty(mItems)) {
            for (Topic topic : mItems) {
                size += topic == null ? 0 : topic.calculateMemSize();
            }
        }
        return size;
    }

    @Override
    protected void parse(JSONObject json) {
        mCount = json.optInt("nums");
        mItems = new JSONHelper<Topic>().parseJSONArray(json.optJSONArray("diylist"), new Topic());
    }

    @Override
    public String toString() {
        return "TopicList [mErrorCode=" + mErrorCode + ", mCount=" + mCount + ", mItems=" + mItems + "]";
    }
}
