package com.velvalia.ejtts;

/**
 * Callback type of TTSEngine.jtTTSSetSyllableCB; nothing in the program sets one.
 */
public interface ITTSSyllableProc {
}
