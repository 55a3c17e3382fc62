/*
 * Keeps one process-wide wrapper around the system audio service that takes and releases transient
 * audio focus on the music stream, passing no listener, so no focus-change callbacks arrive.
 */
package com.baidu.voicerecognition.android.client;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusManager {
    private static AudioFocusManager instance = null;
    private AudioManager audioManager;
    
    /**
     * The instance is created only on the first call, from that call's application context;
     * contexts passed later are ignored.
     */
    public static AudioFocusManager getInstance(Context context) {
        Context context2 = context.getApplicationContext();
        if (instance == null) {
            instance = new AudioFocusManager(context2);
        }
        return instance;
    }

    private AudioFocusManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
    
    public final void requestFocus() {
        if (audioManager != null) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }
    
    public final void abandonFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
        }
    }
}
