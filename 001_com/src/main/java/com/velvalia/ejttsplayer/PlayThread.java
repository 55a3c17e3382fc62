/*
 * Runs one play session by starting the synthesis and playback tasks on two new threads, waiting
 * only for playback to end, then cancelling synthesis and dropping its player reference.
 */
package com.velvalia.ejttsplayer;

/**
 * 
 * 启动合成线程和播放线程，并等待播放结束。
 *
 */
final class PlayThread extends Thread {

	private PlayerCore player;

	private final String logTag = getClass().getSimpleName();

	public PlayThread(PlayerCore player) {
		this.player = player;
	}

	@Override
	public final void run() {
		SynthTask synth = player.getSynthTask();
		AbstractPlayThread playthread = player.getPlayTask();

		Thread st = new Thread(synth);
		Thread pt = new Thread(playthread);
		st.start();
		pt.start();

		try {
			pt.join();
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}

		synth.cancel();

		player = null;
	}

}
