/*
 * Single callback method that receives an integer sound level.
 */
package com.baidu.android.speech.asr.engine;

public interface ISoundLevelListener {
    public void soundLevelChanged(int level);
}
