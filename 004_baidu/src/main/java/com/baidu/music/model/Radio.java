/*
 * Represents one radio category with its title, cid and channel list. parse reads title and cid
 * from the JSON object and turns its channellist array into Channel items through JSONHelper.
 * calculateMemSize sums the two strings with each channel's own estimate, and RadioList builds
 * these categories from its catalog array.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Radio extends BaseObject {

	/**
	 * Null until setItems or parse sets it, so addItem needs one of them to run first.
	 */
	public List<Channel> mItems;

	/**
	 * 分类的名称 
	 */
	public String mTitle;
	
	public String mId;

	public void addItem(Channel item) {
		mItems.add(item);
	}

	public Radio() {
		super();
	}

	public List<Channel> getItems() {
		return mItems;
	}

	public void setItems(List<Channel> list) {
		mItems = list;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Radio [mErrorCode=");
		builder.append(mErrorCode);
		builder.append(", mErrorDescription=");
		builder.append(mErrorDescription);
		builder.append(", mTitle=");
		builder.append(mTitle);
		builder.append(", mType=");
		builder.append(mId);
		builder.append(", mItems=");
		builder.append(mItems);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public long calculateMemSize() {
		long size = 0;
		size += (mTitle == null ? 0 : mTitle.length());
		size += (mId == null ? 0 : mId.length());
		// Title and cid lengths are still counted when there are no channels.
		if (CollectionUtil.isEmpty(mItems)) {
			return size;
		}
		for (Channel channel : mItems) {
			if (channel != null) {
				size += channel.calculateMemSize();
			}
		}
		return size;
	}

	@Override
	protected void parse(JSONObject json) {
		mTitle = json.optString("title");
		mId = json.optString("cid");
		JSONArray array = json.optJSONArray("channellist");
		JSONHelper<Channel> helper = new JSONHelper<Channel>();
		List<Channel> lists = helper.parseJSONArray(array, new Channel());
		setItems(lists);
	}

}
