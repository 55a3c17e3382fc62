/*
 * Holds one picture's URL, author and dimensions, taken from the first entry of a photolist array
 * in the response.
 */
package com.baidu.music.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Avatar picture.
 */
public class Avatar extends BaseObject {

    public String mUrl;
    public String mAuthor;
    public String mHeight;
    public String mWidth;

    @Override
    public String toString() {
        return "Avatar [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription 
                + ", mUrl=" + mUrl + ", mAuthor=" + mAuthor + ", mHeight=" + mHeight + ", mWidth="
                + mWidth + "]";
    }

    @Override
    public long calculateMemSize() {
        long size = 0;
        size += mUrl == null ? 0 : mUrl.length();
        size += mAuthor == null ? 0 : mAuthor.length();
        size += mHeight == null ? 0 : mHeight.length();
        size += mWidth == null ? 0 : mWidth.length();
        return size;
    }

    @Override
    protected void parse(final JSONObject obj) {
        // Without photolist, or when its first element isn't an object, parse returns early and
        // the fields keep their previous values.
        JSONArray array = obj.optJSONArray("photolist");
        if (array == null) {
            return;
        }
        JSONObject photo = array.optJSONObject(0);
        if (photo == null) {
            return;
        }
        mAuthor = photo.optString("author");
        mUrl = photo.optString("pic");
        // Width and height stay as the text sent; sizew maps to mWidth and sizeh to mHeight.
        mWidth = photo.optString("sizew");
        mHeight = photo.optString("sizeh");
    }

}
