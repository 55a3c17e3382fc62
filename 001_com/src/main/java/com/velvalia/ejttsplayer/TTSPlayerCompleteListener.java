package com.velvalia.ejttsplayer;

/**
 * Surface the completion interface of tts player.
 */
public interface TTSPlayerCompleteListener {
    /**
     * Invoked when playback completes.
     */
    public void onComplete();
}
