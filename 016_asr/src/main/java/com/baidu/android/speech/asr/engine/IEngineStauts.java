/*
 * Engine callbacks for readiness after init and for integer error codes.
 */
package com.baidu.android.speech.asr.engine;

/**
 * 语音识别引擎事件回调
 * 
 */
public interface IEngineStauts {
    public void onEngineReady();
    public void onError(int error);
}
