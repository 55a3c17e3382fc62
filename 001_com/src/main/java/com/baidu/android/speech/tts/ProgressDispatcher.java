/*
 * Relays engine progress to the SpeechSynthesizer's listener. It reads owner.listener on every
 * call, so a listener set later still gets events; with no listener, events are dropped.
 */
package com.baidu.android.speech.tts;

public class ProgressDispatcher {
    final SpeechSynthesizer owner;

    public void dispatchStart(int sampleRate, int channel, int bitDepth) {
        if(owner.listener != null)
	        owner.listener.start(16000, 2, 1);
    }

    public void dispatchAudio(byte data[], int size) {
        if(owner.listener != null)
	        owner.listener.audioAvailable(data, size);
    }

    public void dispatchDone() {
        if(owner.listener != null)
	        owner.listener.done();
    }

    public void dispatchError() {
        if(owner.listener != null)
	        owner.listener.error();
    }

    ProgressDispatcher(SpeechSynthesizer owner) {
        super();
        this.owner = owner;
    }
}
