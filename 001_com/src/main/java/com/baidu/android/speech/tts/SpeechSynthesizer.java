/*
 * Thin front end that builds an EjTtsSynthesizer and a ProgressDispatcher pointing back at this
 * object, so engine events reach the listener set here; every other call is forwarded unchanged.
 */
package com.baidu.android.speech.tts;

import android.content.Context;

import java.util.Locale;

public final class SpeechSynthesizer {
    private Synthesizer synth;
    private ProgressDispatcher dispatcher;
    /**
     * Package-visible so ProgressDispatcher can read it as each event arrives; null drops events.
     */
    SynthesisProgressListener listener;

    public SpeechSynthesizer(Context context) {
        super();
        synth = new EjTtsSynthesizer(context);
        dispatcher = new ProgressDispatcher(this);
        synth.setCallback(dispatcher);
    }

    public final void setVolume(float volume) {
        synth.setVolume(volume);
    }

    public final void setSpeed(float speed) {
        synth.setSpeed(speed);
    }

    public final void setPitch(float pitch) {
        synth.setPitch(pitch);
    }

    public final void setListener(SynthesisProgressListener listener) {
        this.listener = listener;
    }

    public final void speak(String text) {
        synth.speak(text);
    }

    public final boolean setLanguage(Locale locale, String res) {
        return synth.setLanguage(locale, res);
    }

    public final void shutdown() {
        synth.shutdown();
    }
}
