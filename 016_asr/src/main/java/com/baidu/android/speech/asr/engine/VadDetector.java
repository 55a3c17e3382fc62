/*
 * Wraps the core's voice activity detection and turns its state codes into IVadListener callbacks.
 * It remembers the last reported state, so a run of identical codes fires each start, end or error
 * callback only once; a no-speech code resets that memory. detect returns true only for the error
 * code. After destroy it does nothing and returns false.
 */
package com.baidu.android.speech.asr.engine;

/**
 * <p>功    能: 语音端点检测工具类</p>
 */
public class VadDetector {
	private static final String TAG = "VadDetector";

	private LocalSpeechRecognitionCore mLocalSpeechRecognitionCore; // 语音端点检测库
	/**
	 * Codes 1 to 3 are recorded only while a listener is set, while code 4 is always recorded.
	 */
	private int mSpeechStatus = 4; // 语音端点检测状态，初始为无语音

	private IVadListener mVadListener; // 静音检测监听器
	
	/************************************************************************
	 *  <p>功    能: 语音检测帮助类</p>
	 * 	@param coreRecoginition 语音识别和端点检测引擎核心类，用于调用JNI函数
	 * 	@param vadListener 语音端点监听器，用于更新语音端点检测状态
	************************************************************************/
	public VadDetector(LocalSpeechRecognitionCore coreRecoginition, IVadListener vadListener) {
		this.mLocalSpeechRecognitionCore = coreRecoginition;
		this.mVadListener = vadListener;
	}
	
	/************************************************************************
	 *  <p>功    能: 监测音频数据的端点</p>
	 * 	@param dataBuffer 需要监测的音频数据
	 * 	@param sizeInShorts dataBuffer有效的音频数据长度
	 * 	@param isEnd 是否为最后一包音频数据
	 * 	@return true为端点检测出错，否则为false
	************************************************************************/
	public boolean detect(short[] dataBuffer, int sizeInShorts, boolean isEnd) {
		boolean isSilent = false;
		if (mLocalSpeechRecognitionCore != null) { // 只有以及加载了资源
			int vadState = mLocalSpeechRecognitionCore.detectVad(dataBuffer, sizeInShorts, isEnd);
			// Codes other than 1 to 4 leave both the state and the listener untouched.
			switch (vadState) {
				case 1: // 说话开始
					if (mVadListener != null && mSpeechStatus != 1) {
						mSpeechStatus = 1;
						mVadListener.onSpeechStart();
					}
					break;
				case 2: // 说话结束
					if (mVadListener != null && mSpeechStatus != 2) {
						mSpeechStatus = 2;
						mVadListener.onSpeechEnd();
					}
					break;
				case 3: // 端点检测出错
					if (mVadListener != null && mSpeechStatus != 3) {
						mSpeechStatus = 3;
						mVadListener.onError(3);
					}
					// Returned as true even when the listener was already told, so the caller sees
					// every failing packet.
					isSilent = true;
					break;
				case 4: // 无语音
					mSpeechStatus = 4;
					break;
			}
		}
		
		return isSilent;
	}
	
	/************************************************************************
	 *  <p>功    能: 资源回收</p>
	************************************************************************/
	public void destroy() {
		mVadListener = null;
		mLocalSpeechRecognitionCore = null;
	}
}
