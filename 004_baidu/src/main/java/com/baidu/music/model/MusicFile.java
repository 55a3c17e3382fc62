/*
 * Models one playable file of a song, holding the bitrate, link, extension, size, duration and an
 * is_udition_url value as raw strings. parse copies each value from a flat JSON object by key, and
 * calculateMemSize sums their char lengths. Music uses both when it reads a songurl.url array and
 * sizes its file list.
 */
package com.baidu.music.model;

import org.json.JSONObject;

public class MusicFile extends BaseObject {

    /**
     * 码率
     */
    public String mFileBitrate;

    /**
     * 链接地址
     */
    public String mFileLink;

    /**
     * 扩展名
     */
    public String mFileExt;

    public String mIsUditionUrl;

    public String mFileSize;

    /**
     * 文件播放总时长
     */
    public String mFileDuration;

    public MusicFile() {
        super();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AudioFile [mErrorCode=");
        builder.append(mErrorCode);
        builder.append(", mErrorDescription=");
        builder.append(mErrorDescription);
        builder.append(", mFileBitrate=");
        builder.append(mFileBitrate);
        builder.append(", mFileLink=");
        builder.append(mFileLink);
        builder.append(", mFileExt=");
        builder.append(mFileExt);
        builder.append(", mIsUditionUrl=");
        builder.append(mIsUditionUrl);
        builder.append(", mFileSize=");
        builder.append(mFileSize);
        builder.append(", mFileDuration=");
        builder.append(mFileDuration);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public long calculateMemSize() {
        // Each null field adds zero. For example, a 40-char link and bitrate "128", with the rest
        // null, give 43.
        long size = 0;
        size += (mFileBitrate == null ? 0 : mFileBitrate.length());
        size += (mFileLink == null ? 0 : mFileLink.length());
        size += (mFileExt == null ? 0 : mFileExt.length());
        size += (mIsUditionUrl == null ? 0 : mIsUditionUrl.length());
        size += (mFileSize == null ? 0 : mFileSize.length());
        size += (mFileDuration == null ? 0 : mFileDuration.length());
        return size;
    }

    @Override
    protected void parse(JSONObject obj) {
        // optString gives an empty string for a missing key, so every field is non-null after
        // parse, and numeric values such as file_size stay as text.
        mFileBitrate = obj.optString("file_bitrate");
        mFileLink = obj.optString("file_link");
        mFileExt = obj.optString("file_extension");
        mFileSize = obj.optString("file_size");
        mIsUditionUrl = obj.optString("is_udition_url");
        mFileDuration = obj.optString("file_duration");
    }

}
