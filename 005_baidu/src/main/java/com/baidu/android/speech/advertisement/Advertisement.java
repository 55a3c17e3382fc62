/*
 * Holds one advertisement: its display text, link, database id, a time window and a pair of
 * counters for shown versus allowed displays, plus the identity and operation type inherited from
 * AdvertisementBase. The database helper fills and stores these fields and uses the two counters
 * to decide when to drop a row. toHtmlLink turns the text and link into an escaped anchor element
 * for display.
 */
package com.baidu.android.speech.advertisement;

import android.text.TextUtils;

/**
 * 广告信息类
 */
public final class Advertisement extends AdvertisementBase
{
    private String mText;
    private String mUrl;
    private int mId;
    private int mShowTimes = 0; // 广告已被显示的次数
    private int mTimes; // 广告最多显示次数，-1 即无限次数
    private long mStart; // 广告显示的开始时间
    private long mEnd; // 广告显示的结束时间

    /**
     * 设置广告文本信息
     */
    public final void setText(String text) {
        mText = text;
    }

    /**
     * 设置广告链接
     */
    public final void setUrl(String url) {
        mUrl = url;
    }

    /**
     * 获取广告文本信息{@link #toHtmlLink()}
     */
    public final String getText() {
        return mText;
    }

    /**
     * 获取广告链接
     */
    public final String getUrl() {
        return mUrl;
    }

    /**
     * 获取推荐广告的id
     */
    public final int getId() {
        return mId;
    }

    /**
     * 设置推荐广告的id
     */
    public final void setId(int id) {
        mId = id;
    }

    /**
     * 获取广告的已经显示次数
     */
    public final int getShowTimes() {
        return mShowTimes;
    }

    /**
     * 设置广告的显示次数
     */
    public final void setShowTimes(int times) {
        mShowTimes = times;
    }

    /**
     * 获取广告的最多显示次数
     */
    public final int getTimes() {
        return mTimes;
    }

    /**
     * 设置广告的最多显示次数
     */
    public final void setTimes(int times) {
        mTimes = times;
    }

    /**
     * 获取广告的开始时间戳
     */
    public final long getStart() {
        return mStart;
    }

    /**
     * 设置广告的开始时间戳
     */
    public final void setStart(long start) {
        mStart = start;
    }

    /**
     * 获取广告的结束时间戳
     */
    public final long getEnd() {
        return mEnd;
    }

    /**
     * 设置广告的结束时间戳
     */
    public final void setEnd(long end) {
        mEnd = end;
    }

    /**
     * Advertisement 转换为 Html 链接形式的广告信息
     */
    public final String toHtmlLink() {
        // String.valueOf turns a null url or text into the word "null" before escaping, so unset
        // fields never cause an exception here; htmlEncode escapes quotes and angle brackets so
        // neither value can break out of the attribute or the element.
        return String.format("<a href=\"%1$s\">%2$s</a>",
                TextUtils.htmlEncode(String.valueOf(mUrl)),
                TextUtils.htmlEncode(String.valueOf(mText)));
    }

    @Override
    public final String toString() {
        // Appends the base class string, so logs show identity and operation type after the
        // advertisement fields.
        return new StringBuilder().append("mId=").append(mId).append(",mText=")
                .append(mText).append(",mUrl=").append(mUrl).append(
                        ",mShowTimes=").append(mShowTimes).append(
                        ",mTimes=").append(mTimes).append(",mStart=").append(
                        mStart).append(",mEnd=").append(mEnd).append(",").append(super.toString()).toString();
    }
}
