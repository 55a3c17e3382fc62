package com.velvalia.ejtts;

/**
 * Voice output callback: one chunk of iVoiceSize bytes in the format jtTTS_PARAM_WAV_FORMAT; a size
 * of 0 marks the end of the synthesis.
 */
public interface ITTSOutputVoiceProc {
	int callBackProc(long iOutputFormat, ByteBuffer pVoiceData, long iVoiceSize);
}
