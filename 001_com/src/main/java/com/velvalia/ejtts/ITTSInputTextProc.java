package com.velvalia.ejtts;

/**
 * Text input callback: the engine hands a buffer and its capacity in piSize; the callback fills the
 * buffer and sets piSize to the bytes it supplied, 0 when the text is used up.
 */
public interface ITTSInputTextProc {
	int callBackProc(ByteBuffer pText, LongInt piSize);
}
