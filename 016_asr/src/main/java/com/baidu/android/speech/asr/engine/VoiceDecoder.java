/*
 * Passes packets of samples to the recognition core's decoder and forwards any result to an
 * IRecognitionResultListener as a Bundle. Partial results go to onPartialResults and final ones go
 * to onResults. decode returns true only for a final result, so a true return marks the end of
 * recognition.
 */
package com.baidu.android.speech.asr.engine;

import android.os.Bundle;

public class VoiceDecoder {
	private static final String TAG = "VoiceDecoder";
	private LocalSpeechRecognitionCore mLocalSpeechRecognitionCore; // 语音识别引擎类
	private IRecognitionResultListener mRecognitionResultListener; // 识别结果监听器
	
	public VoiceDecoder(LocalSpeechRecognitionCore localSpeechRecognitionCore, IRecognitionResultListener recognitionResultListener) {
		mLocalSpeechRecognitionCore = localSpeechRecognitionCore;
		mRecognitionResultListener = recognitionResultListener;
	}
	
	/************************************************************************
	 *  <p>功    能: 解码语言数据</p>
	 * 	@param voiceBuf 需要解码的语音数据
	 *  @param sizeInShort 语音数据的数据长度
	 *  @param isLastData 是否最后的语音数据
	 *  @param pkgCounter 语音数据的包头计数
	************************************************************************/
	public boolean decode(short[] voiceBuf, int sizeInShort, boolean isLastData, int pkgCounter) {
		boolean isDone = false; // 是否结束识别标志位
		// After destroy, or with no core, nothing is decoded and the return value is false.
		if (mLocalSpeechRecognitionCore != null) { // 只有以及加载了资源
			// 解码语音数据
			RecognitionResultData recogResultData = mLocalSpeechRecognitionCore.decode(voiceBuf, sizeInShort, isLastData, pkgCounter);
			if (recogResultData != null) {
				if (mRecognitionResultListener != null) {
					// The keys "results_recognition" and "confidence_scores" hold the candidate
					// list and the matching array of scores from the core.
					Bundle bundle = new Bundle();
					// 设置识别的候选词
					bundle.putStringArrayList("results_recognition", recogResultData.results);
					// 设置候选词的置信度分数
					bundle.putFloatArray("confidence_scores", recogResultData.scores);
					
					if (recogResultData.isFinalResult) {
						mRecognitionResultListener.onResults(bundle);
					}else {
						mRecognitionResultListener.onPartialResults(bundle);
					}
				}
				// Set even when no listener is attached, so the end of recognition is reported
				// whether or not anyone is listening.
				isDone = recogResultData.isFinalResult;
			}
		}
		
		return isDone;
	}
	
	public void destroy() {
		mLocalSpeechRecognitionCore = null;
		mRecognitionResultListener = null;
	}

}
