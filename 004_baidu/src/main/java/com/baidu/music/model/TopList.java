/*
 * Describes one chart entry by its bill_id, name, in_cata and is_artist strings. parse copies them
 * from a flat JSON object, and calculateMemSize totals their char lengths.
 */
package com.baidu.music.model;

import org.json.JSONObject;

public class TopList extends BaseObject {

	/**
	 * bill_id
	 */
	public String mBillId;

	public String mName;

	public String mInCata;

	public String mIsArtist;

	public TopList() {
		super();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TopList [mErrorCode=");
		builder.append(mErrorCode);
		builder.append(", mErrorDescription=");
		builder.append(mErrorDescription);
		builder.append(", mBillId=");
		builder.append(mBillId);
		builder.append(", mName=");
		builder.append(mName);
		builder.append(", mInCata=");
		builder.append(mInCata);
		builder.append(", mIsArtist=");
		builder.append(mIsArtist);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public long calculateMemSize() {
		long size = 0;
		size += (mBillId == null ? 0 : mBillId.length());
		size += (mName == null ? 0 : mName.length());
		size += (mInCata == null ? 0 : mInCata.length());
		size += (mIsArtist == null ? 0 : mIsArtist.length());
		return size;
	}

	@Override
	protected void parse(JSONObject json) {
		// Each field is overwritten on every parse, and a missing key gives an empty string rather
		// than keeping the old value.
		mBillId = json.optString("bill_id");
		mName = json.optString("name");
		mInCata = json.optString("in_cata");
		mIsArtist = json.optString("is_artist");
	}

}
