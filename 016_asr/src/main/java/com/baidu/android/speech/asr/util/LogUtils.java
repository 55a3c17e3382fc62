package com.baidu.android.speech.asr.util;

/**
 * The engine's name for the SDK log, AsrLog.
 */
public class LogUtils extends AsrLog {
}
