/*
 * Model for a lyric-link search result. parse reads the query, then the total and rn_num paging
 * values from the nested pages object, and turns lrcys_list entries into LyricLink items through
 * JSONHelper. calculateMemSize adds the three string lengths to the estimates of the non-null
 * links.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 歌词外链集
 * 由 歌词外链{@link LyricLink} 构成，继承{@link BaseObject}
 *
 */
public class LyricLinkList extends BaseObject {
    public String mQuery; // [必要]</br>查询内容
    public String mTotal; // [必要]</br>总数，{@link #mRnNum}
    public String mRnNum; // [必要]</br>分页中的rn_num，{@link #mTotal}
    /**
     * Null until setItems or parse assigns it; addItem needs it to be set first.
     */
    public List<LyricLink> mItems;// [必要]</br>歌词外链集 {@link LyricLink}

    /**
     * 添加外链
     * @param link {@link LyricLink}
     */
    public void addItem(LyricLink link) {
        mItems.add(link);
    }

    /**
     * 获取集合
     * @return 歌词外链集 {@link #setItems(List)}
     */
    public List<LyricLink> getItems() {
        return mItems;
    }

    /**
     * 设置集合
     * @param links 歌词外链集合，{@link LyricLink}
     * @return void
     */
    public void setItems(List<LyricLink> links) {
        mItems = links;
    }

    @Override
    public long calculateMemSize() {
        // For example, query "love" (4), total "120" (3) and rn_num "10" (2) give 9 before the
        // links are added.
        long size = 0L;
        size += mQuery == null ? 0 : mQuery.length();
        size += mTotal == null ? 0 : mTotal.length();
        size += mRnNum == null ? 0 : mRnNum.length();

        if (CollectionUtil.isEmpty(mItems)) {
            return size;
        }

        for (LyricLink link : mItems) {
            if (link != null) {
                size += link.calculateMemSize();
            }
        }

        return size;
    }


    /**
     * 解析Json数据， json{@link JSONObject}
     * @param object
     * @return void
     */
    @Override
    protected void parse(JSONObject object) {
        this.mQuery = object.optString("query");

        // When pages is missing, mTotal and mRnNum keep their previous values, which are null on a
        // fresh object.
        final JSONObject pages = object.optJSONObject("pages");
        if (pages != null) {
            this.mTotal = pages.optString("total");
            this.mRnNum = pages.optString("rn_num");
        }

        final JSONArray lyLinks = object.optJSONArray("lrcys_list");
        // A fresh LyricLink is passed to JSONHelper with the array, which is null when lrcys_list
        // is absent; the result replaces mItems.
        final List<LyricLink> items = new JSONHelper<LyricLink>().parseJSONArray(lyLinks, new LyricLink());
        setItems(items);
    }
}
