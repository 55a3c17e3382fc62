/*
 * Queues utterances for a SpeechBackend and manages audio focus around them. speak either appends
 * to the queue (mode 1) or clears it and speaks at once. speakInternal applies the volume and
 * utterance id, requests focus and starts the engine. TtsCallbackDispatcher reads the shared queue
 * and queueMode, gives up focus on each done or error, and starts the next queued item. Queue
 * access is synchronized on the list itself.
 */
package com.baidu.android.speech.tts;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.speech.SpeechParameters;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

public final class TextToSpeechImpl {
    /**
     * One queued request; params may be null.
     */
    final class Utterance {
        public HashMap params;
        public String text;

        public Utterance(String text, HashMap params) {
            super();
            this.text = text;
            this.params = params;
        }
    }

    static final boolean DEBUG = SpeechParameters.getInstance().isDebugable();
    AudioManager audioManager;
    private SpeechBackend engine;
    private TtsCallbackDispatcher dispatcher;
    /**
     * Losing focus, permanently or transiently, stops speech and empties the queue; a duckable
     * loss and a gain are only logged.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        public final void onAudioFocusChange(int focusChange) {
            switch(focusChange) {
            default:
                if(DEBUG) {
                    Log.d("TextToSpeechImpl", "Unknown audio focus change code");
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if(DEBUG) {
                    Log.d("TextToSpeechImpl", "AudioFocus: received AUDIOFOCUS_GAIN");
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS: 
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: 
                if(DEBUG) {
                    Log.d("TextToSpeechImpl", "AudioFocus: received AUDIOFOCUS_LOSS");
                }
                stop();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: 
                if(DEBUG) {
                    Log.d("TextToSpeechImpl", "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                }
                break;
            }
        }
    };
    /**
     * In mode 1 the head entry is the utterance now playing; it stays there until advanceQueue
     * removes it.
     */
    LinkedList queue;
    /**
     * Mode of the most recently started utterance, which advanceQueue reads to decide whether to
     * remove the head entry.
     */
    int queueMode;
    UtteranceProgressListener listener;

    /**
     * Returns def when the map is null, the key is absent or empty, or the value does not parse.
     */
    private static float getFloatParam(HashMap map, String param, float def) {
        if(map == null) {
            return def;
        }
        float value = def;
        String valueStr = (String)map.get(param);
        if(!TextUtils.isEmpty(valueStr)) {
            try {
                value = Float.parseFloat(valueStr);
            } catch(NumberFormatException e) {
                if(DEBUG) {
                    Log.d("TextToSpeechImpl", (new StringBuilder(" ex ")).append(e).toString());
                }
            }
        }

        return value;
    }

    public TextToSpeechImpl(Context context) {
        queue = new LinkedList();
        engine = new TtsPlayerImpl(context.getApplicationContext());
        dispatcher = new TtsCallbackDispatcher(this);
        engine.setCallback(dispatcher);
        audioManager = (AudioManager)context.getSystemService("audio");
    }

    public final boolean isSpeaking() {
        return engine.isSpeaking();
    }

    public final int setPitch(float pitch) {
        engine.setPitch(pitch);
		return 0;
    }

    public final int setSpeed(float speed) {
        engine.setSpeed(speed);
		return 0;
    }

    /**
     * Returns -1 for a null locale or when the engine refuses it, and 0 otherwise.
     */
    public final int setLanguage(Locale language, String outFile) {
        if(language == null) {
            return -1;
        }
        boolean succ = engine.setLanguage(language, outFile);
        return succ ? 0 : -1;
    }

    public final int setProgressListener(UtteranceProgressListener progressListener) {
        listener = progressListener;
		return 0;
    }

    /**
     * The queue is cleared first, so a done or error delivered for the stopped utterance finds
     * nothing to advance to.
     */
    public final int stop() {
        synchronized(queue) {
            queue.clear();
        }
        engine.stop();
		return 0;
    }

    public final int speak(String text, int queueMode, HashMap params) {
        if(DEBUG) {
            Log.d("TextToSpeechImpl", (new StringBuilder(" speack ")).append(text).toString());
        }
        // Example: A in mode 1 with nothing playing is queued and spoken at once; B in mode 1 then
        // finds two entries and waits until A is done.
        if(queueMode == 1) {
            synchronized(queue) {
                Utterance ul = new Utterance(text, params);
                queue.add(ul);
                // Queued behind a running utterance; it is started when that one finishes.
                if(isSpeaking() || queue.size() > 1) {
                    return 0;
                }
            }
        } else {
		    // Any other mode drops everything queued and speaks immediately.
		    synchronized(queue) {
				queue.clear();
			}
        }

		speakInternal(text, params);
        // Set after starting, so advanceQueue knows whether this utterance sits at the queue head.
        this.queueMode = queueMode;
        return 0;
    }

    void speakInternal(String text, HashMap params) {
        // Volume defaults to 1.0 when absent or unparsable; utteranceId stays null without params.
        float volume = getFloatParam(params, "volume", 1.0F);

		String uti = null;
        if(params != null) {
            uti = (String)params.get("utteranceId");
        }
        engine.setVolume(volume);
        engine.setUtteranceId(uti);
        // Transient focus on the music stream; it is given up on done or
        // error.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        engine.speak(text);
    }

    public final void shutdown() {
        audioManager.abandonAudioFocus(focusListener);
        synchronized(queue) {
            queue.clear();
        }
        engine.shutdown();
    }
}
