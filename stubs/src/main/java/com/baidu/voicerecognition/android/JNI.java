// Stand-in for the recognition front end's native binding (MFE, libMFEBaiduAndroidv2.so): plain
// Java. It finds speech by the energy of 32 ms frames and packs the speech's PCM for the
// recognition server in frames of its own: session id (int), sequence number (int), last-frame
// flag (short), sample count (short), then the samples (16-bit little endian).
package com.baidu.voicerecognition.android;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

public final class JNI {

    /** Parameters: 3 = pause that ends speech, 4 = shortest speech, both in 32 ms frames. */
    static final int PARAM_MAX_SP_PAUSE = 3;
    static final int PARAM_MIN_SP_LEN = 4;
    /** Mean absolute amplitude above which a frame is speech. */
    static final int VOICE_LEVEL = 300;
    /** Frames of silence before speech after which detection gives up (3 s), and longest speech (60 s). */
    static final int NO_SPEECH_FRAMES = 94;
    static final int MAX_SPEECH_FRAMES = 1875;
    static final int HEADER = 12;

    private final int[] params = new int[16];
    private int frameSize;
    private short[] frame;
    private int framePos;
    private short[] out = new short[0];
    private int outLen;
    private int session;
    private int seq;
    private int state;
    private int silentFrames;
    private int speechFrames;
    private int pauseFrames;
    private boolean lastPending;

    public int mfeSetParam(int param, int value) {
        if (param < 0 || param >= params.length) {
            return -1;
        }
        params[param] = value;
        return 0;
    }

    public void mfeSetHistVolume(long volume) {
    }

    public void mfePutCvn(byte cvn) {
    }

    public int mfeInit(int sampleRate, int rateMode) {
        if (sampleRate != 8000 && sampleRate != 16000) {
            return -1;
        }
        frameSize = sampleRate * 32 / 1000;
        frame = new short[frameSize];
        return 0;
    }

    public int mfeOpen() {
        return frame == null ? -1 : 0;
    }

    public int mfeStart() {
        if (frame == null) {
            return -1;
        }
        session = new Random().nextInt(Integer.MAX_VALUE);
        seq = 0;
        state = 0;
        framePos = 0;
        outLen = 0;
        silentFrames = 0;
        speechFrames = 0;
        pauseFrames = 0;
        lastPending = false;
        return 0;
    }

    /** Takes size samples; null or 0 marks the end of the input. */
    public int mfeSendData(short[] data, int size) {
        if (frame == null) {
            return -1;
        }
        if (data == null || size == 0) {
            if (state == 1) {
                append(frame, framePos);
                framePos = 0;
                endSpeech();
            }
            return 0;
        }
        for (int i = 0; i < size; i++) {
            frame[framePos++] = data[i];
            if (framePos == frameSize) {
                framePos = 0;
                onFrame();
            }
        }
        return 0;
    }

    private void onFrame() {
        long sum = 0;
        for (short s : frame) {
            sum += Math.abs(s);
        }
        boolean voiced = sum / frameSize > VOICE_LEVEL;
        if (state == 0) {
            if (voiced) {
                state = 1;
                speechFrames = 1;
                append(frame, frameSize);
            } else if (++silentFrames >= NO_SPEECH_FRAMES) {
                state = 3;
            }
        } else if (state == 1) {
            append(frame, frameSize);
            if (voiced) {
                speechFrames++;
                pauseFrames = 0;
            } else if (++pauseFrames >= (params[PARAM_MAX_SP_PAUSE] > 0 ? params[PARAM_MAX_SP_PAUSE] : 8)) {
                endSpeech();
            }
            if (state == 1 && speechFrames >= MAX_SPEECH_FRAMES) {
                state = 5;
                lastPending = true;
            }
        }
    }

    private void endSpeech() {
        state = speechFrames < params[PARAM_MIN_SP_LEN] ? 4 : 2;
        lastPending = state == 2;
    }

    private void append(short[] samples, int n) {
        if (outLen + n > out.length) {
            short[] bigger = new short[Math.max(out.length * 2, outLen + n)];
            System.arraycopy(out, 0, bigger, 0, outLen);
            out = bigger;
        }
        System.arraycopy(samples, 0, out, outLen, n);
        outLen += n;
    }

    /** 0 no speech yet, 1 speech, 2 speech ended, 3 no speech, 4 speech too short, 5 speech too long. */
    public int mfeDetect() {
        return state;
    }

    /** Packs the speech collected since the last call into buffer; returns the bytes written. */
    public int mfeGetCallbackData(byte[] buffer, int length) {
        if (outLen == 0 && !lastPending || length <= HEADER) {
            return 0;
        }
        int n = Math.min(outLen, (length - HEADER) / 2);
        boolean last = lastPending && n == outLen;
        ByteBuffer bb = ByteBuffer.wrap(buffer, 0, HEADER + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(session).putInt(seq++).putShort((short) (last ? 1 : 0)).putShort((short) n);
        for (int i = 0; i < n; i++) {
            bb.putShort(out[i]);
        }
        System.arraycopy(out, n, out, 0, outLen - n);
        outLen -= n;
        if (last) {
            lastPending = false;
        }
        return HEADER + n * 2;
    }

    public void mfeStop() {
        state = 0;
    }

    public void mfeClose() {
        outLen = 0;
    }

    public void mfeExit() {
        frame = null;
    }
}
