package com.baidu.android.speech.asr.core;

/**
 * Data handed out through DataCallback.
 */
public class RecognitionData {
}
