/*
 * Gathers a search response: the query, rs_words, a total count from pages, an optional artist and
 * album, and the matching songs. parse fills each part only when its key is present, so earlier
 * values survive for absent parts. calculateMemSize combines string lengths with the nested
 * artist, album and song estimates.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResult extends BaseObject {

	public Album mAlbum;

	public Artist mArtist;

	public String mCount;

	public String mQuery;

	public String mRsWords;

	/**
	 * Begins empty, so addItem and getItems work before parse; a song_list key in the response
	 * replaces the list outright.
	 */
	public List<Music> mItems = new ArrayList<Music>();

	public void addItem(Music item) {
		mItems.add(item);
	}

	public List<Music> getItems() {
		return mItems;
	}

	public SearchResult() {
		super();
	}

	@Override
	public long calculateMemSize() {
		long size = 0;
		size += (mQuery == null ? 0 : mQuery.length());
		size += (mRsWords == null ? 0 : mRsWords.length());
		size += (mArtist == null ? 0 : mArtist.calculateMemSize());
		size += (mAlbum == null ? 0 : mAlbum.calculateMemSize());
		size += (mCount == null ? 0 : mCount.length());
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
		// items
		mQuery = json.optString("query");
		mRsWords = json.optString("rs_words");
		if (json.has("song_list")) {
			JSONArray array = json.optJSONArray("song_list");
			JSONHelper<Music> helper = new JSONHelper<Music>();
			List<Music> lists = helper.parseJSONArray(array, new Music());
			mItems = lists;
		}
		// pages
		JSONObject pages = json.optJSONObject("pages");
		if (pages != null) {
			// total is kept as text, and without a pages object mCount keeps its previous value.
			mCount = pages.optString("total");
		}
		// artist
		if (json.optJSONObject("artist") != null) {
			mArtist = new Artist();
			// Artist is parsed from the object's JSON text through a String overload, while Album
			// below receives the JSONObject directly.
			mArtist.parse(json.optJSONObject("artist").toString());
		}
		// album
		if (json.optJSONObject("album") != null) {
			mAlbum = new Album();
			mAlbum.parse(json.optJSONObject("album"));
		}
	}

}
