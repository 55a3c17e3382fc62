/*
 * Declares a single isExit query that returns a boolean.
 */
package com.baidu.android.speech.asr.engine;

public interface IThreadState {
    public boolean isExit();
}
