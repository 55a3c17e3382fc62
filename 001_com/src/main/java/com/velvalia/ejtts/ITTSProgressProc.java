package com.velvalia.ejtts;

/**
 * Progress callback: the span of input text bytes whose voice comes next.
 */
public interface ITTSProgressProc {
	int callBackProc(long iProcBegin, long iProcLen);
}
