package com.baidu.android.speech.asr.audiosource;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.InputStream;

/**
 * The microphone as an IAudioSource: 16 kHz, mono, 16-bit PCM (needs RECORD_AUDIO).
 */
public class MicrophoneAudioSource implements IAudioSource {
    private static final int SAMPLE_RATE = 16000;
    private AudioRecord mRecord;

    @Override
    public synchronized void start() throws Exception {
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        if (mRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            mRecord.release();
            mRecord = null;
            throw new IOException("microphone not available");
        }
        mRecord.startRecording();
    }

    @Override
    public synchronized void stop() {
        if (mRecord != null) {
            mRecord.stop();
            mRecord.release();
            mRecord = null;
        }
    }

    @Override
    public InputStream getInputStream() {
        final AudioRecord record = mRecord;
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                int read = record.read(buffer, offset, length);
                if (read < 0) {
                    throw new IOException("microphone read error " + read);
                }
                return read;
            }
        };
    }
}
