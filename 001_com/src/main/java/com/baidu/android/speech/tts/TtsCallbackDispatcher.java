/*
 * Receives completion events from the backend, releases audio focus, notifies the TextToSpeechImpl
 * listener, and then starts the next queued utterance.
 */
package com.baidu.android.speech.tts;

import android.util.Log;

public class TtsCallbackDispatcher {

    final TextToSpeechImpl tts;

    TtsCallbackDispatcher(TextToSpeechImpl tts) {
        this.tts = tts;
    }

    public void dispatchStart(String uti) {
        if(tts.listener != null) {
            tts.listener.onStart(uti);
        }
    }

    public void dispatchDone(String uti) {
        tts.audioManager.abandonAudioFocus(tts.focusListener);
        if(tts.listener != null) {
            tts.listener.onDone(uti);
        }
        advanceQueue();
    }

    public void dispatchError(String uti) {
        tts.audioManager.abandonAudioFocus(tts.focusListener);
        if(tts.listener != null) {
            tts.listener.onError(uti);
        }
        advanceQueue();
    }

    /**
     * Removes the finished head only in mode 1, then speaks the new head and switches to mode 1.
     * Example: C queued behind a mode 0 utterance stays at the head when that one ends, is spoken,
     * and is removed when it ends in turn.
     */
    private void advanceQueue() {
        TextToSpeechImpl.Utterance item;
        synchronized (tts.queue) {
            if(tts.queueMode == 1 && tts.queue.size() > 0)  {
                tts.queue.remove(0);
            }
            if(tts.queue.size() > 0) {
                item = (TextToSpeechImpl.Utterance)tts.queue.get(0);
                if(TextToSpeechImpl.DEBUG) {
                    Log.d("TextToSpeechImpl", "next text " + item.text);
                }
                tts.speakInternal(item.text, item.params);
                tts.queueMode = 1;
            }
        }
    }
}
