package com.baidu.android.common.audio;

import android.media.AudioFormat;

/** Audio sizes. */
public final class AudioUtils {

    private AudioUtils() {
    }

    /** Samples in ms milliseconds at the rate; 8-bit PCM packs two samples in one short. */
    public static int getSampleCount(int ms, int sampleRate, int audioFormat) {
        int samples = (int) ((long) ms * sampleRate / 1000);
        return audioFormat == AudioFormat.ENCODING_PCM_8BIT ? samples / 2 : samples;
    }
}
