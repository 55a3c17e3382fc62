package com.baidu.android.speech.asr;

import com.baidu.android.speech.asr.engine.IWakeUpStatusListener;

/**
 * Callbacks of WakeUpHelperImpl: the engine's wake-up status callbacks, delivered on its event
 * thread.
 */
public interface IWakeUpListener extends IWakeUpStatusListener {
}
