package com.velvalia.ejttsplayer;

import android.content.Context;

/**
 * Public facade over PlayerCore. Each guarded call returns one of the TTS_PLAYER_ERROR_* codes
 * instead of throwing, and the real work is delegated to the superclass.
 */
public class TTSPlayer extends PlayerCore {
    private final String logTag = getClass().getSimpleName();

    /**
     * player state
     */
    public final static int PLAYER_STATE_NOT_INIT = 0x00;

    /**
     * These values are what getState reports. AbstractPlayThread sets PLAYING once the device
     * opens and IDLE when its run ends.
     */
    public final static int PLAYER_STATE_IDLE = 0x01;

    public final static int PLAYER_STATE_PLAYING = 0x02;

    public final static int PLAYER_STATE_PAUSE = 0x03;

    public final static int PLAYER_STATE_ERROR = 0x04;

    /**
     * error code
     */
    public static final int TTS_PLAYER_ERROR_NONE = 0;
    public static final int TTS_PLAYER_ERROR_NOT_INIT = 1;// not initialize
    public static final int TTS_PLAYER_ERROR_NOT_PLAYING = 2;// not on playing state
    public static final int TTS_PLAYER_ERROR_NOT_PAUSE = 3;// not on pause state
    public static final int TTS_PLAYER_ERROR_NO_TEXT_INPUT = 4;// no text input
    public static final int TTS_PLAYER_ERROR_CN_LIB_NOT_EXIST = 5;// Chinese lib doesn't exist
    public static final int TTS_PLAYER_ERROR_CAN_NOT_INIT_TTS = 6;// can't initialize TTS
    public static final int TTS_PLAYER_ERROR_OPEN_AUDIO_DEVICE_FAIL = 7;// open audio device failed

    /**
     * Both constructors hand the core a fresh AudioTrackPlayer as its output device. The Context
     * argument is not kept.
     */
    public TTSPlayer() {
        super(new AudioTrackPlayer());
    }

    /**
     * Constructor of TTSPlayer
     *
     * @param context application context
     */
    public TTSPlayer(Context context) {
        super(new AudioTrackPlayer());
    }

    /**
     * Set callback of completing event.
     *
     * @param completeListener
     */
    public void setCompleteListener(TTSPlayerCompleteListener completeListener) {
        super.setCompleteListener2(completeListener);
    }

    /**
     * Set callback of deal with error.
     *
     * @param errorListener
     */
    public void setErrorListener(TTSPlayerErrorListener errorListener) {
        super.setErrorListener2(errorListener);
    }

    /**
     * Set callback of recording progress
     *
     * @param progressListener
     */
    public void setProgressListener(TTSPlayerProgressListener progressListener) {
        super.setProgressListener2(progressListener);
    }

    /**
     * tts initial
     *
     * @param cnPath Chinese Synthesis Engine Path
     * @param enPath English Synthesis Engine Path
     * @param dmPath Digital Synthesis Engine Path
     * @return always 0
     */
    public int init(String cnPath, String enPath, String dmPath) {
        // Library paths must reach the core before init2 runs, because engine start-up reads them.
        super.setLibNames(cnPath, enPath, dmPath);
        super.init2(null);
        return 0;
    }

    /**
     * tts end
     *
     * @return Success will be 0, returning for fail
     */
    public int end() {
        if (super.getState() == PLAYER_STATE_NOT_INIT) {
            return TTS_PLAYER_ERROR_NOT_INIT;
        }
        // The player is stopped only while active, but released in every case, so end() on an idle
        // player still frees the core.
        if (super.isActive()) {
            super.stop2();
        }
        super.release(0L);
        return TTS_PLAYER_ERROR_NONE;
    }

    /**
     * tts play, the player must be initialised
     *
     * @param text Text.
     * @return Success will be 0, returning for fail
     */
    public int play(String text) {
        if (super.getState() == PLAYER_STATE_NOT_INIT) {
            return TTS_PLAYER_ERROR_NOT_INIT;
        }
        // Null or empty text is rejected here, so play2 never receives an empty request.
        if (text == null || text.length() == 0) {
            return TTS_PLAYER_ERROR_NO_TEXT_INPUT;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("text length:").append(text.length()).append("\n");
        sb.append("text:").append(text).append("\n");
        for (int i = 0; i < text.length(); i++) {
            sb.append("[").append(text.charAt(i)).append("]");
        }
        sb.append("\n");
        super.play2(text, null, 0);
        return TTS_PLAYER_ERROR_NONE;
    }

    /**
     * tts stop
     *
     * @return Success will be 0, returning for fail
     */
    public int stop() {
        if (super.getState() == PLAYER_STATE_NOT_INIT) {
            return TTS_PLAYER_ERROR_NOT_INIT;
        }
        if (super.isActive()) {
            super.stop2();
        }
        return TTS_PLAYER_ERROR_NONE;
    }

    /**
     * tts request player state should be PLAYER_STATE_PAUSE
     *
     * @return Success will be 0, returning for fail
     */
    public int resume() {
        if (super.getState() == PLAYER_STATE_NOT_INIT) {
            return TTS_PLAYER_ERROR_NOT_INIT;
        }
        // Resume is accepted only from PLAYER_STATE_PAUSE. From IDLE, PLAYING or ERROR it returns
        // NOT_PAUSE and leaves the core untouched.
        if (super.getState() != PLAYER_STATE_PAUSE) {
            return TTS_PLAYER_ERROR_NOT_PAUSE;
        }
        super.resume2();
        return TTS_PLAYER_ERROR_NONE;
    }

    /**
     * tts request player state should be PLAYER_STATE_PLAYING
     *
     * @return Success will be 0, returning for fail
     */
    public int pause() {
        if (super.getState() == PLAYER_STATE_NOT_INIT) {
            return TTS_PLAYER_ERROR_NOT_INIT;
        }
        // Pause is accepted only from PLAYER_STATE_PLAYING. Any other initialised state returns
        // NOT_PLAYING.
        if (super.getState() != PLAYER_STATE_PLAYING) {
            return TTS_PLAYER_ERROR_NOT_PLAYING;
        }
        super.pause2();
        return TTS_PLAYER_ERROR_NONE;
    }

    /**
     * Get player state
     *
     * @return player's initial state will be PLAYER_STATE_NOT_INIT
     */
    public int getStatus() {
        return super.getState();
    }

    /**
     * Set TTS player param.
     *
     * @param type    param type
     * @param setting param setting
     * @return always 0
     */
    public int setParam(int type, long setting) {
        // No state check here, so parameters can be set before init.
        super.setParam2(type, setting);
        return TTS_PLAYER_ERROR_NONE;
    }
}
