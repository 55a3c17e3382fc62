/*
 * Model for the focus-image list. parse reads the pic array into FocusItem objects through
 * JSONHelper, then removes each non-null item whose type fails FocusItem.validate. The constructor
 * starts the list empty, but parse replaces it as a whole through setItems. size and
 * calculateMemSize both accept a null list and return 0 for it.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 焦点图<br/>
 * 内容：由{@link FocusItem} 构成的集合，继承{@link BaseObject}
 */
public class FocusList extends BaseObject {
    // 成员变量
    public List<FocusItem> mItems;// [必要]</br>集合

    public FocusList() {
        // Non-null from the start, so addItem and size work before any parse.
        mItems = new ArrayList<FocusItem>();
    }

    /**
     * 添加焦点图
     * @param item : {@link FocusItem}
     */
    public void addItem(FocusItem item) {
        mItems.add(item);
    }

    /**
     * 设置焦点图集合
     * 
     * @param items
     * @return void
     */
    public void setItems(List<FocusItem> items) {
        mItems = items;
    }

    /**
     * 获取焦点图集合
     * 
     * @return 焦点图集合：{@link FocusItem}
     */
    public List<FocusItem> getItems() {
        return mItems;
    }

    /**
     * 焦点图集合大小
     * 
     * @return int
     */
    public int size() {
        if(mItems == null){
            return 0;
        }
        return mItems.size();
    }

    /**
     * 解析焦点图Json数据
     * @param object :{@link JSONObject}
     * @return void
     */
    @Override
    protected void parse(JSONObject object) {
        // optJSONArray returns null when pic is missing or is not an array; that null is passed on
        // to JSONHelper.
        final JSONArray pics = object.optJSONArray("pic");
        final List<FocusItem> items = new JSONHelper<FocusItem>().parseJSONArray(pics, new FocusItem());
        setItems(items);
        // Must follow setItems, because it filters the list that was just assigned.
        validate();
    }

    /**
     * Removes through the iterator, which avoids ConcurrentModificationException, and keeps null
     * elements. For example, items with types [1, 5, null, 3] become [1, null, 3].
     */
    private void validate() {
        if (mItems == null) {
            return;
        }

        Iterator<FocusItem> iter = mItems.iterator();
        FocusItem item = null;
        while (iter.hasNext()) {
            item = iter.next();
            if (item == null) {
                continue;
            }

            if (!item.validate()) {
                iter.remove();
            }
        }
    }

    @Override
    public String toString() {
        return "TopicList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mItems="
                + mItems + "]";
    }

    @Override
    public long calculateMemSize() {
        // Sums the estimates of the non-null items only; an empty or null list gives 0.
        long size = 0L;

        if (CollectionUtil.isEmpty(mItems)) {
            return size;
        }

        for (FocusItem item : mItems) {
            if (item != null) {
                size += item.calculateMemSize();
            }
        }

        return size;
    }
}
