/*
 * Routes player events to the TextToSpeechImpl that owns it. Done and error both release audio
 * focus, inform the app's listener and then advance the shared queue. playNext holds the queue
 * lock: it removes the head entry when the state is 1, then dispatches whatever is at the head and
 * sets the state to 1.
 */
package com.baidu.android.speech.tts;

import android.util.Log;

public class UtteranceDispatcher {

  public void notifyStart(String utteranceId) {
    if (coordinator.listener != null) {
      coordinator.listener.onStart(utteranceId);
    }
  }

  public void notifyDone(String utteranceId) {
    coordinator.audioManager.abandonAudioFocus(coordinator.audioFocusListener);

    if (coordinator.listener != null) {
      coordinator.listener.onDone(utteranceId);
    }

    // start the next one...
    playNext();
  }

  public void notifyError(String utteranceId) {
    coordinator.audioManager.abandonAudioFocus(coordinator.audioFocusListener);

    if (coordinator.listener != null) {
      coordinator.listener.onError(utteranceId);
    }

    playNext();
  }
  
  UtteranceDispatcher(TextToSpeechImpl coordinator) {
    this.coordinator = coordinator;
  }

  private void playNext() {
    synchronized (coordinator.queue) {
      if (coordinator.state == 1
          && coordinator.queue.size() > 0) {
        coordinator.queue.remove(0);
      }

      if (coordinator.queue.size() > 0) {
        TextToSpeechImpl.QueueEntry entry = (TextToSpeechImpl.QueueEntry) coordinator.queue.get(0);
        if (TextToSpeechImpl.debugEnabled) Log.d("TextToSpeechImpl", "next text " + entry.text);
        coordinator.dispatch(entry.text, entry.offset);
        coordinator.changeState(1);
      }
    }
  }
  
  private final TextToSpeechImpl coordinator;
}
