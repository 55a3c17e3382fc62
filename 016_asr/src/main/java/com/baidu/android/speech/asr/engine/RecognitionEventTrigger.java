/*
 * Delivers recognition events to IRecognitionListener callbacks on its own thread, in the order
 * they were queued. pushEvent and setStop change the queue or the flag under this object's lock
 * and wake run. run takes one event at a time and calls the listener outside the lock, so
 * producers are not blocked by slow callbacks. Final results and errors are held back until the
 * event's thread state reports exit.
 */
package com.baidu.android.speech.asr.engine;

import android.os.Bundle;

import com.baidu.android.speech.asr.IRecognitionListener;

import java.util.LinkedList;
import java.util.List;

public class RecognitionEventTrigger extends Thread  {
	private List<SREvent> mEventQueue; // 事件队列
	/**
	 * Checked at the top of each pass; events still queued when it becomes true are never
	 * delivered.
	 */
	private boolean mStop = false; // 是否中止输出事件
	
	public RecognitionEventTrigger() {
		mEventQueue = new LinkedList<SREvent>();
	}
	
	public synchronized void pushEvent(SREvent event) {
		mEventQueue.add(event);
		notify();
	}
	
	public synchronized void setStop(boolean stop) {
		this.mStop = stop;
		notify();
	}

	public void run() {
		SREvent event = null;
		while (!mStop) {
			
			synchronized (this) {
				if (!mEventQueue.isEmpty()) {
					event = mEventQueue.remove(0);
				}
				
				// If the queue was empty, this waits for pushEvent or setStop. A wakeup with
				// nothing queued loops back and checks mStop again, and an interruption is
				// ignored.
				if (null == event) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
			}
			
			if (null != event) {
				fireFTEvent(event);
				event = null;
			}
		}
	}

	/**
	 * 描述：通知事件
	 */
	private void fireFTEvent(SREvent event) {
		// Events for other listener types are dropped silently, as are IDs not in the switch, such
		// as the wake-up ones.
		if (null == event || event.listener == null || !(event.listener instanceof IRecognitionListener)) {
			return;
		}

		IRecognitionListener recognitionListener = (IRecognitionListener)event.listener;
		switch (event.eventId) {
		case SREvent.EV_RECOGNITION_SPEECH_READY:
			recognitionListener.onReadyForSpeech((Bundle)event.data);
			break;

		case SREvent.EV_RECOGNITION_SPEECH_START:
			recognitionListener.onBeginningOfSpeech();
			break;

		case SREvent.EV_RECOGNITION_SOUND_LEVEL:
			recognitionListener.onVoiceLevelChanged(event.detail);
			break;

		case SREvent.EV_RECOGNITION_SPEECH_END:
			recognitionListener.onEndOfSpeech();
			break;

		case SREvent.EV_RECOGNITION_PARTIAL_RESULT:
			recognitionListener.onPartialResults((List<String>)event.data);
			break;

		case SREvent.EV_RECOGNITION_RESULT:
			// onResults runs only after the given thread state reports exit, so the callback comes
			// after the reader and decoder threads are done.
			waitThreadExit(event.threadState);
			recognitionListener.onResults((List<String>)event.data);
			break;

		case SREvent.EV_RECOGNITION_ERROR:
			waitThreadExit(event.threadState);
			recognitionListener.onError(event.detail);
			break;
		}

	}
	
	private void waitThreadExit(Object state) {
		if (state == null || !(state instanceof IThreadState)) {
			return;
		}
		
		IThreadState threadState = (IThreadState)state;
		// Polls every 50 ms instead of relying on a notify, so it returns even if nothing notifies
		// the object; if isExit never becomes true, this thread stays here.
		while (!threadState.isExit()) {
			synchronized (threadState) {
				try {
					threadState.wait(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
