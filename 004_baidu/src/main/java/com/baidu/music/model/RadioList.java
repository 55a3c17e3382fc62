/*
 * Holds the radio categories read from a catalog array. parse hands the array to JSONHelper with a
 * Radio template, and calculateMemSize adds up the categories' estimates, skipping null entries.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioList extends BaseObject {

	/**
	 * Starts null, so addItem works only after setItems or parse has assigned a list.
	 */
	public List<Radio> mItems;

	public void addItem(Radio item) {
		mItems.add(item);
	}

	public RadioList() {
		super();
	}

	public List<Radio> getItems() {
		return mItems;
	}

	public void setItems(List<Radio> list) {
		mItems = list;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RadioList [mErrorCode=");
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
		// With no categories the estimate is 0, since the list holds all of this object's data.
		if (CollectionUtil.isEmpty(mItems)) {
			return size;
		}
		for (Radio radio : mItems) {
			if (radio != null) {
				size += radio.calculateMemSize();
			}
		}
		return size;
	}

	@Override
	protected void parse(JSONObject json) {
		JSONArray array = json.optJSONArray("catalog");
		JSONHelper<Radio> helper = new JSONHelper<Radio>();
		List<Radio> lists = helper.parseJSONArray(array, new Radio());
		setItems(lists);
	}

}
