/*
 * Delivers wake-up events to IWakeUpListener callbacks on its own thread, using the same queue,
 * lock and wait scheme as the recognition trigger. A wake-up event delivers its string payload at
 * once, while an error first waits for the event's thread state to report exit.
 */
package com.baidu.android.speech.asr.engine;

import com.baidu.android.speech.asr.IWakeUpListener;

import java.util.LinkedList;
import java.util.List;

public class WakeUpEventTrigger extends Thread  {
	private List<SREvent> mEventQueue;
	/**
	 * Checked at the top of each pass; events still queued when it turns true are not delivered.
	 */
	private boolean mStop = false;
	
	public WakeUpEventTrigger() {
		mEventQueue = new LinkedList<>();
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
		// Events for other listener types, or with IDs other than the two wake-up ones, are
		// dropped.
		if (null == event || event.listener == null || !(event.listener instanceof IWakeUpListener)) {
			return;
		}

		IWakeUpListener wakeUpListener = (IWakeUpListener)event.listener;
		switch (event.eventId) {
			case SREvent.EV_WAKEUP_DONE:
				wakeUpListener.onWakeUp((String)event.data);
				break;
			case SREvent.EV_WAKEUP_ERROR:
				waitThreadExit(event.threadState);
				wakeUpListener.onError(event.detail);
				break;
		}
	}
	private void waitThreadExit(Object state) {
		if (state == null || !(state instanceof IThreadState)) {
			return;
		}
		
		IThreadState threadState = (IThreadState)state;
		// Polls every 50 ms and holds this thread here until isExit returns true, which delays the
		// error callback until then.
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
