package com.velvalia.ejtts;

/**
 * Callback type of TTSEngine.jtTTSSetParamChangeCB; nothing in the program sets one.
 */
public interface ITTSParamChangeProc {
}
