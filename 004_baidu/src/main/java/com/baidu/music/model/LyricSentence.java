package com.baidu.music.model;

/**
 * 用于显示同步时间，时间间隔，显示的歌词
 * 
 *
 */
public class LyricSentence
{
    /**
     * Defaults to "" and is package-visible.
     */
    String mContent = "";
    private long mFromTime;
    private long mToTime;

    public LyricSentence(String content, long fromTime)
    {
        // toTime stays 0 until Lyric.init sets it from the following sentence.
        this(content, fromTime, 0);
    }

    public LyricSentence(String content)
    {
        this(content, 0, 0);
    }

    /**
     * 带参构造函数
     * @param content :内容  
     * @param fromTime :开始时间
     * @param toTime :结束时间
     */
    public LyricSentence(String content, long fromTime, long toTime ){
        mContent = content;
        this.mFromTime = fromTime;
        this.mToTime = toTime;
    }

    /**
     * 获取开始时间，以long类型返回，单位：毫秒
     * @return long
     */
    public long getFromTime(){
        // Milliseconds from the start of the song.
        return mFromTime;
    }

    /**
     * 获取结束时间，以long类型返回，单位：毫秒
     * @return long
     */
    public long getToTime(){
        return mToTime;
    }

    /**
     * 设置结束时间
     * @param toTime :Long类型，结束时间
     */
    public void setToTime(Long toTime){
        // Takes a boxed Long, so passing null throws NullPointerException on unboxing.
        this.mToTime = toTime;
    }
    
    /**
     * 获取歌词
     * @return 歌词 ：String
     */
    public String getContent(){
        return this.mContent;
    }
}
