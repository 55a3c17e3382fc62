package com.velvalia.ejtts;

/**
 * Callback type of TTSEngine.jtTTSSetSleepCB; nothing in the program sets one.
 */
public interface ITTSSleepProc {
}
