/*
 * Callbacks for synthesis progress: a start with three int values, audio byte chunks with a
 * length, completion and failure.
 */
package com.baidu.android.speech.tts;

public interface SynthesisProgressListener {

	void start(int paramInt1, int paramInt2, int paramInt3);

	void audioAvailable(byte[] paramArrayOfByte, int paramInt);

	void done();

	void error();
}
