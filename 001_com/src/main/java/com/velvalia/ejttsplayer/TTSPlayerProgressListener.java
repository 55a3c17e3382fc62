package com.velvalia.ejttsplayer;

/**
 * Define the callback method, reflect the beginning speech synthesis text
 * corresponding relationship.
 */
public interface TTSPlayerProgressListener {
    /**
     * Control play progress.
     *
     * @param startPos the position of the word begins in the original text
     * @param playLen  the length of the played text
     */
    public void onProgressChange(int startPos, int playLen);
}
