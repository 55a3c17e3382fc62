/*
 * Holds one decode result from the recognition core: candidate strings, their confidence scores,
 * and whether the result is final.
 */
package com.baidu.android.speech.asr.engine;

import java.util.ArrayList;

public class RecognitionResultData {
	
	public ArrayList<String> results;
	public float[] scores;
	public boolean isFinalResult;
	
	public RecognitionResultData(ArrayList<String> results, float []scores, boolean isFinalResult) {
		this.results = results;
		this.scores = scores;
		this.isFinalResult = isFinalResult;
	}

}
