package com.baidu.music.voice.recongnize;

/**
 * A song recognition result, read by Gson from the recognition server's content; songId null or 0
 * means no song was found.
 */
public class SongRecognitionResult {
    public Long songId;
}
