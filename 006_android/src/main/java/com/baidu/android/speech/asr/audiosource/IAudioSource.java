package com.baidu.android.speech.asr.audiosource;

import java.io.InputStream;

/**
 * A source of 16-bit mono PCM for recognition and wake-up.
 */
public interface IAudioSource {
    public void start() throws Exception;

    public void stop();

    public InputStream getInputStream();
}
