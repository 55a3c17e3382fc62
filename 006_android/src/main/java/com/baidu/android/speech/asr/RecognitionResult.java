package com.baidu.android.speech.asr;

import java.util.List;

/**
 * One recognized command: its id, the slot values, the spoken text and the engine's score.
 */
public class RecognitionResult {
    public int cmdId;
    public List<String> slotDatas;
    public String originalResult;
    public float confidenceScore;
}
