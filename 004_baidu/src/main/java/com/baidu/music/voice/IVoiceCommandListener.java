/*
 * Receives the playback commands matched in recognized speech: a callback per built-in command,
 * plus one carrying a client-registered command word.
 */
package com.baidu.music.voice;

public interface IVoiceCommandListener {
	
	/**
	 * 播放
	 */
	public void onPlay(String music);
	
	/**
	 * 停止
	 */
	public void onStop();
	
	/**
	 * 暂停
	 */
	public void onPause();
	
	/**
	 * 上一首
	 */
	public void onPrev();
	
	/**
	 * 下一首
	 */
	public void onNext();
	
	/**
	 * 锁定
	 */
	public void onLock();
	
	/**
	 * 解锁
	 */
	public void onUnlock();
	
	/**
	 * 客户端自定义实现的命令
	 */
	public void onExtend(String curCmd);

}
