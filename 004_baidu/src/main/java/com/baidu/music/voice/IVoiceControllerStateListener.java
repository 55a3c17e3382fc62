/*
 * Lets a client follow one speech-recognition session through its stages, receive periodic volume
 * readings and hear about errors.
 */
package com.baidu.music.voice;

public interface IVoiceControllerStateListener {
	
	public void onStart();
	
	public void onRecognizeStarted();
	
	/**
	 * 本次语音识别结束
	 */
	public void onFinish();

	public void onCancel();
	
	/**
	 * db更新回调，不以getDBLevel大小作为判断
	 * 
	 * @param db
	 */
	public void onUpdateVolume(long db);
	
	public void onError(int type, int errorCode);
	
}
