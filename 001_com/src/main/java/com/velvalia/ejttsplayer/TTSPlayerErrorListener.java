package com.velvalia.ejttsplayer;

/**
 * Error handling interface, when error happened, the listening is notified.
 */
public interface TTSPlayerErrorListener {
    /**
     * Invoked when an error occurs.
     *
     * @param error error code
     */
    public void onError(int error);
}
