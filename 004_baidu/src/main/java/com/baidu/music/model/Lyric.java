/*
 * Parses LRC-style lyric text into LyricSentence objects ordered by time, and answers index-based
 * queries about them. Text arrives through init(String), either from the two-argument constructor
 * or after init(File) reads a UTF-8 file. Each line goes through parseLine, which uses a regex to
 * pull out the bracketed tags, turns time tags into milliseconds through parseTime, and records an
 * offset tag. Once all lines are read, sentences are sorted by start time. Each one then gets an
 * end time just before the next start, and the last ends at the song duration or at
 * Long.MAX_VALUE. An optional ParserHandler receives callbacks along the way.
 */
package com.baidu.music.model;

import com.baidu.utils.LogUtil;
import com.baidu.utils.TextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * [歌词]</br>歌词为{@link List}数组形式，每行歌词由基本组成包括介绍同步显示时间，时间间隔，同步的歌词
 */
public class Lyric {
    /**
     * onInit fires when non-empty text starts parsing, and onError(0) fires when no sentence
     * results. onComplete fires only from init(File), with null when reading failed. The return
     * values are ignored by this class.
     */
    public interface ParserHandler {
        public static final int ERROR_PARSE_FAIL = 1;
        public static final int ERROR_PATH_INVALID = 2;

        boolean onInit();

        boolean onComplete(Lyric lyric);

        boolean onError(int code);
    }

    /**
     * Tag names that parseTime compares case-insensitively; tags carrying these names produce no
     * sentences.
     */
    public static final String AR = "ar";
    public static final String TI = "ti";
    public static final String AL = "al";
    public static final String BY = "by";
    public static final String OFFSET = "offset";

    // 歌词文件
    private File mLyricFile;
    // 歌词文件路径
    private String mLyricFilePath;
    // 歌曲ID
    private long mAudioId = -1;

    /**
     * Private and never assigned in this class, so it stays 0 and the last sentence's end time
     * becomes Long.MAX_VALUE.
     */
    private long mDuration;

    /**
     * mOverallOffset is taken from the first offset tag seen. mOffset is set through
     * setOffset, adjustTime, or a tag-only offset line.
     */
    private int mOverallOffset = 0;// 整体偏移量
    /**
     * Public and also read through getOffset. adjustTime sets it to the caller's value plus
     * mOverallOffset.
     */
    public int mOffset = 0;//mini歌词要快进的 偏移量

    // 当前索引
    private int mCurrentIndex = -1;

    private boolean initDone = false;

    // 正则匹配
    private static final Pattern pattern = Pattern.compile("(?<=\\[).*?(?=\\])");
    // 日志标签
    private static final String TAG = "Lyric";
    // 歌词句子
    private ArrayList<LyricSentence> mSentences = new ArrayList<LyricSentence>();
    // 解析回调
    ParserHandler mParserHandler;

    /**
     * 带参构造
     * @param parserHandler
     */
    public Lyric(ParserHandler parserHandler) {
        this.mParserHandler = parserHandler;
    }

    /**
     * 带参构造
     * @param lyricContent
     * @param parserHandler
     */
    public Lyric(String lyricContent, ParserHandler parserHandler) {
        this.mParserHandler = parserHandler;
        // initDone becomes true once init returns, even when the text was empty or gave no
        // sentences.
        init(lyricContent);
        initDone = true;

    }

    /**
     * 初始化，读取失败时回调的歌词为null
     * @param file :{@link File}
     */
    public void init(File file) {
        this.mLyricFile = file;
        BufferedReader br = null;
        Lyric lyric = this;
        try {
            // Reads the file as UTF-8 and joins its lines again with "\n", so init(String) can
            // split them the same way.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String temp = null;
            while ((temp = br.readLine()) != null) {
                sb.append(temp).append("\n");
            }
            init(sb.toString());
            initDone = true;
        } catch (Exception ex) {
            LogUtil.d(TAG, ex.toString());
            // On any read failure the handler gets null instead of this; onComplete is called in
            // both cases whenever a handler exists.
            lyric = null;
        } finally {
            try {
                br.close();
            } catch (Exception ex) {
                LogUtil.d(TAG, ex.toString());
            }
        }

        if (mParserHandler != null) {
            mParserHandler.onComplete(lyric);
        }

    }

    /**
     * 初始化
     * @param lyricContent :字符串
     */
    public void init(String lyricContent) {
        // Empty text returns before onInit, so no callback fires at all.
        if (TextUtil.isEmpty(lyricContent)) {
            return;
        }
        if (mParserHandler != null) {
            mParserHandler.onInit();
        }
        try {
            BufferedReader br = null;
            String temp = null;
            try {
                br = new BufferedReader(new StringReader(lyricContent));
            } catch (OutOfMemoryError e) {
                LogUtil.d(TAG, "OutOfMemoryError Lyric Content Length : " + lyricContent.length());
                LogUtil.e(TAG, "OutOfMemoryError : " + e.getMessage());
                return;
            }

            while ((temp = br.readLine()) != null) {
                // Each line is trimmed first, so leading spaces do not move the tag positions that
                // parseLine computes.
                parseLine(temp.trim());
            }
            br.close();

            // 按照时间顺序排序
            Collections.sort(mSentences, new Comparator<LyricSentence>() {
                public int compare(LyricSentence o1, LyricSentence o2) {
                    return (int) (o1.getFromTime() - o2.getFromTime());
                }
            });

            // With no sentences, the handler gets code 0 and the end-time pass is skipped.
            if (mSentences.size() == 0) {
                if (mParserHandler != null) {
                    mParserHandler.onError(0);
                }
                return;
            }

            // 设置每句的结束时间
            int size = mSentences.size();
            // Each end time is one millisecond before the next start. For example, starts 1000,
            // 5000 and 9000 get ends 4999 and 8999, and the last one is set below.
            for (int i = 0; i < size; i++) {

                LyricSentence next = null;
                LyricSentence now = null;

                if (i + 1 < size) {
                    next = mSentences.get(i + 1);
                }

                now = mSentences.get(i);
                if (next != null) {
                    now.setToTime(next.getFromTime() - 1);
                }
            }

            // 设置最后一句结束时间，结束时间时歌词的长度
            LyricSentence last = mSentences.get(mSentences.size() - 1);
            // The duration is taken as seconds, converted to milliseconds and given one extra
            // second: 200 gives 201000. With 0, the last line never ends.
            last.setToTime(mDuration == 0L ? Long.MAX_VALUE : (mDuration * 1000) + 1000);

        } catch (Exception ex) {
            LogUtil.d(TAG, ex.toString());
        }

    }

    // 解析一行
    private void parseLine(String line) {
        // 空行
        if (line.equals("")) {
            return;
        }

        // 正则
        Matcher matcher = pattern.matcher(line);
        // 时间集合
        List<String> keys = new ArrayList<String>();

        // start和len用于保存上一个[]的起始位置和长度,用于判断是否有多个连续的时间标签
        int start = -1, len = -1;
        // 是否找到，一行中是否能找到 '[' ']' 匹配的字符串
        while (matcher.find()) {
            String key = matcher.group();
            // 找到该标签在行中的位置
            int startTemp = line.indexOf("[" + key + "]");

            // 判断本次与上次找到的两个[]之间是否有歌词
            if (start != -1 && startTemp - start > len + 2) {
                // 有歌词，则将文本获取并将前面读取的时间信息转换为时间并加入到链表中排序
                String content = line.substring(start + len + 2, startTemp);
                for (String temp : keys) {
                    long time = parseTime(temp);

                    // 获取歌词成功
                    if (time != -1) {
                        mSentences.add(new LyricSentence(content, time));

                    }
                }
                // 清空集合，重新添加时间信息
                keys.clear();

            }
            // Adjacent tags such as "[00:01][00:05]Hi" collect both keys, so each of those times
            // gets the same text.
            keys.add(key);
            // 记录上次[]的位置
            start = startTemp;
            len = key.length();
        }

        // 找不到 '[' ']' 匹配的字符串
        if (keys.isEmpty()) {
            return;
        }

        try {
            // 内容
            String content = line.substring(start + len + 2 > line.length() ? line.length() : start + len + 2);
            // A tag-only line such as "[offset:500]" sets the overall offset and mOffset while no
            // overall offset has been taken; a timed line with no text adds an empty sentence;
            // tags like "[ar:x]" give MAX_VALUE and are ignored.
            if (content.equals("") && mOverallOffset == 0) {// 排除ar, ti 等项
                for (String temp : keys) {
                    int time = parseOffset(temp);

                    if (time != Integer.MAX_VALUE) {
                        mOverallOffset = time;
                        setOffset(time);
                        // Stops at the first offset found, so any later tags on that line are not
                        // parsed as times.
                        break;
                    }

                    long from = parseTime(temp);
                    if (from != -1) {
                        mSentences.add(new LyricSentence(content, from));
                    }
                }
            } else {
                // Used when there is text, or when an overall offset is already set. Later offset
                // tags then fail the number parse in parseTime and return -1, so they add nothing.
                for (String temp : keys) {
                    long time = parseTime(temp);

                    // 获取歌词成功
                    if (time != -1) {
                        mSentences.add(new LyricSentence(content, time));
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    // 分析时间信息
    // 可能的时间格式[00:01.00]或者[00:01]
    private long parseTime(String str) {
        // 用':'或'.'分隔，数组中的数字应该为2或3
        String[] ss = str.split("\\:|\\.");
        // 少于2，格式不符合要求
        if (ss.length < 2) {
            return -1;
        }

        // 切割后长度为2
        if (ss.length == 2) {
            int min, sec;
            try {
                // 分析整体歌词的偏移时间
                if (mOverallOffset == 0 && ss[0].equalsIgnoreCase(OFFSET)) {// 只取第一次get的偏移数据
                    this.mOverallOffset = Integer.parseInt(ss[1]);
                    LogUtil.d(TAG, "++++the offset is：" + mOverallOffset);
                    return -1;
                }

                if (ss[0].equalsIgnoreCase(AR)) {
                    return -1;
                }

                if (ss[0].equalsIgnoreCase(TI)) {
                    return -1;
                }

                if (ss[0].equalsIgnoreCase(AL)) {
                    return -1;
                }

                if (ss[0].equalsIgnoreCase(BY)) { // by
                    return -1;
                }

                min = Integer.parseInt(ss[0]);
                sec = Integer.parseInt(ss[1]);
                // The thrown exception is caught just below, so bad minutes or seconds such as
                // "01:75" return -1.
                if (min < 0 || sec < 0 || sec >= 60) {
                    throw new RuntimeException("数字不合法!");
                }
            } catch (Exception exe) {
                return -1;
            }
            // 换算成毫秒
            return (min * 60 + sec) * 1000L;
        }

        // 切割后长度为3，最后一段为百分之一秒
        if (ss.length == 3) {
            final int min, sec, mil;
            try {
                min = Integer.parseInt(ss[0]);
                sec = Integer.parseInt(ss[1]);
                mil = Integer.parseInt(ss[2]);
                if (min < 0 || sec < 0 || sec >= 60 || mil < 0 || mil > 99) {
                    throw new RuntimeException("数字不合法!");
                }
            } catch (Exception exe) {
                return -1;
            }
            // 换算成毫秒
            return (min * 60 + sec) * 1000L + mil * 10;
        }
        return -1;
    }

    /**
     * Integer.MAX_VALUE means "not an offset tag". For example, "offset:-200" returns -200, while
     * "ti:x" returns MAX_VALUE.
     */
    private int parseOffset(String str) {
        String[] ss = str.split("\\:");
        if (ss.length == 2) {
            if (ss[0].equalsIgnoreCase("offset")) {
                int off = Integer.parseInt(ss[1]);
                LogUtil.d(TAG, "整体的偏移量：" + off);
                return off;
            } else {
                return Integer.MAX_VALUE;
            }
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * 歌词文件
     * 
     * @return File
     */
    public File getLyricFile() {
        return this.mLyricFile;
    }

    /**
     * 获取歌曲ID
     * 
     * @return long
     */
    public long getAudioId() {
        return mAudioId;
    }

    /**
     * 调整时间显示
     * @param offset
     */
    public void adjustTime(int offset) {
        // A single sentence is treated as a song without lyrics, and the offset is left unchanged.
        if (mSentences.size() == 1) // a song without lyric
        {
            return;
        }

        // Adds the file's overall offset: a caller value of 300 with a file offset of 500 sets
        // mOffset to 800.
        offset += mOverallOffset;
        setOffset(offset);
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }
    public int getOffset() {
        return mOffset;
    }

    public boolean isInitDone() {
        return this.initDone;
    }

    public int getCurIndex() {
        return mCurrentIndex;
    }

    public void setLyricPath(String path) {
        this.mLyricFilePath = path;
    }

    public String getLyricPath() {
        return mLyricFilePath;
    }

    /**
     * 判断是否最后一条
     * @return
     */
    public boolean isLast() {

        // An empty lyric counts as being at the last line.
        if (mSentences.size() == 0) {
            return true;
        }

        if (mCurrentIndex + 1 >= mSentences.size()) {
            return true;
        }

        return false;
    }

    /**
     * 判断是否第一条
     * @return
     */
    public boolean isFirst() {
        if (mSentences.size() == 0) {
            return true;
        }

        if (mCurrentIndex <= 0) {
            return true;
        }

        return false;
    }

    /**
     * 遍历歌词句子，返回句子数，无歌词时返回-1
     * @return
     */
    public int getMaxSentence() {
        // Returns the number of sentences, or -1 when there are none.
        if (mSentences == null || mSentences.isEmpty()) {
            return -1;
        }

        int index = 0;
        String tempStr = "";
        String maxLengthStr = mSentences.get(0).getContent();
        for (LyricSentence sen : mSentences) {
            tempStr = sen.getContent();
            if (tempStr.length() > maxLengthStr.length()) {
                maxLengthStr = tempStr;
            }
            index++;
        }
        return index;
    }

    /**
     * 
     * description:
     * getSentence
     * 
     * @param index
     * @return String
     */

    public String getSentenceContent(int index) {
        // A negative index returns "". An index past the end returns the last sentence's text
        // rather than throwing.
        if (index < 0 || mSentences == null || mSentences.isEmpty()) {
            return "";
        }

        if (index >= mSentences.size()) {
            return mSentences.get(mSentences.size() - 1).getContent();
        }

        return mSentences.get(index).getContent();
    }

    /**
     * 获取歌词
     * 
     * @param pos :歌词位置索引，{@link LyricSentence}
     * @return LyricSentence
     */
    public LyricSentence getSentence(int pos) {
        // Same clamping as getSentenceContent, except that a negative index or an empty list gives
        // null.
        if(pos < 0 || mSentences == null || mSentences.isEmpty()){
            return null;
        }

        if (pos >= mSentences.size()) {
            return mSentences.get(mSentences.size() - 1);
        }

        return mSentences.get(pos);
    }

    /**
     * 获取歌词行数
     * 
     * @return int
     */
    public int getLines() {
        return mSentences.size();
    }

    /**
     * 获取歌词句子集合
     * 
     * @return ArrayList<LyricSentence>
     */
    public ArrayList<LyricSentence> getTotalSentences() {
        // Returns the internal list itself, so changes made by the caller affect this object.
        return this.mSentences;
    }

    /**
     * 释放内存
     */
    public void clear(){
        // Drops the file, the path, the handler and all sentences; initDone and the offsets keep
        // their values.
        this.mLyricFile = null;
        this.mLyricFilePath = null;
        this.mParserHandler = null;

        if (this.mSentences != null && !mSentences.isEmpty()) {
            mSentences.clear();
        }
    }
}
