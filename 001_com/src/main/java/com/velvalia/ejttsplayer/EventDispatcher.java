/*
 * Relays player events to the listeners stored on the shared PlayerCore, reading them at each
 * call, so a listener that is null drops the event.
 */
package com.velvalia.ejttsplayer;

/**
 * 事件调度器。用于将事件从播放引擎传递给事件监听器。
 * 
 */
class EventDispatcher {

	final PlayerCore player;

	public void onEvent(PlayerEvent event) {
		if (event.getCode() == PlayerEvent.SUCCESS && player.completeListener != null) {
			player.completeListener.onComplete();
		}
	}

	public void onProgress(int total, int current) {
		if (player.progressListener != null) {
			player.progressListener.onProgressChange(total, current);
		}
	}

	public void onError(PlayerEvent event, int errorcode) {
		if (event.getCode() == PlayerEvent.PLAY_ERROR) {
			if (player.errorListener != null) {
				player.errorListener.onError(errorcode);
				return;
			}
		} else if (event.getCode() == PlayerEvent.SYNTH_ERROR && player.errorListener != null) {
			// A synthesis error reaches the listener only for code 1, and it is reported as 5; any
			// other code gives no callback.
			if(errorcode == 1) {
				player.errorListener.onError(5);
			}
		}
	}

	EventDispatcher(PlayerCore player) {
		this.player = player;
	}
}
