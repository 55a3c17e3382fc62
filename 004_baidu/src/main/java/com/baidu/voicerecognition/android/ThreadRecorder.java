/*
 * Wraps AudioRecord so that a background thread reads fixed-size blocks from the hardware, reports
 * each block's power to the listener and copies the block into a ring buffer; callers of read take
 * blocks back out of that ring. startRecording launches the worker. stop only clears a flag, and
 * the worker then stops the hardware itself, marks the recorder stopped and signals stopLock,
 * which release waits on before freeing the native recorder. The ring indices are guarded by
 * canReadLock, which also carries the writer's notifications to a waiting reader. Reads must ask
 * for exactly one block.
 */
package com.baidu.voicerecognition.android;

import android.media.AudioRecord;

class ThreadRecorder extends AudioRecord {

    private volatile boolean shouldRecording = true;
    /**
     * Guarded by stopLock; it is false from startRecording until the worker has stopped the
     * hardware.
     */
    private boolean isStopped = true;
    private short[] mBuffer;
    private VoiceRecorder.VoiceRecorderListener mListener;
    private int readBlockSize;
    private ThreadRecorder mSelfInstance;
    private static final boolean DEBUG = false;
    private static final String TAG = ThreadRecorder.class.getSimpleName();
    private short[] mPowerBuffer;
    /**
     * Set by the worker when a hardware read returns zero or a negative code; after that, read
     * returns AudioRecord.ERROR.
     */
    private volatile boolean errorOccur = false;
    private VoiceRecorder mVoiceRecorder;
    private static final int EIGHT = 8;
    private Object canReadLock;
    private Object stopLock;

    public ThreadRecorder(VoiceRecorder.VoiceRecorderListener listener, int audioSource,
            int sampleRateInHz, int channelConfig, int audioFormat,
            int bufferSizeInBytes, int msToCalculate, VoiceRecorder recorder)
            throws IllegalArgumentException {
        // The platform recorder gets an eighth of the byte size, while the ring holds the whole
        // size as shorts: 16000 bytes gives a 2000-byte native buffer and an 8000-short ring.
        super(audioSource, sampleRateInHz, channelConfig, audioFormat,
                bufferSizeInBytes / EIGHT);
        mListener = listener;
        mBuffer = new short[bufferSizeInBytes / (Short.SIZE / Byte.SIZE)];
        readBlockSize = Utility.getVoiceDataSizeInShort(msToCalculate,
                sampleRateInHz, audioFormat);
        mSelfInstance = this;
        mPowerBuffer = new short[readBlockSize];
        mVoiceRecorder = recorder;
        canReadLock = new Object();
        stopLock = new Object();
        size = mBuffer.length;
    }

    @Override
    public void release() {
        // While the worker runs, this waits for the notification it sends on exit, so the native
        // recorder is not freed under it. The worker exits only after stop or a failed read, so
        // release called without stop blocks until then.
        synchronized (stopLock) {
            if (isStopped) {
                super.release();
            } else {
                try {
                    stopLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                super.release();
            }
        }

    }

    @Override
    public void startRecording() throws IllegalStateException {
        // Hardware starts before the worker exists. isStopped is cleared under stopLock so that a
        // concurrent release waits.
        super.startRecording();
        synchronized (stopLock) {
            isStopped = false;
        }

        Runnable r = new Runnable() {

            @Override
            public void run() {
                while (shouldRecording) {

                    // Goes through superRead so the worker reads the hardware, not this class's
                    // ring read.
                    int readSize = mSelfInstance.superRead(mPowerBuffer, 0,
                            readBlockSize);

                    if (readSize > 0) {
                        long power = computePower(mPowerBuffer, readBlockSize);
                        mListener.onVoicePowerComputed(mVoiceRecorder, power);

                        // copy the block into the ring buffer if there is room
                        synchronized (canReadLock) {
                            // Writer at or ahead of reader and the block fits without wrapping.
                            // Filling exactly to the end needs readIndex > 0, because writeIndex
                            // would wrap to 0 and equal readIndex, which read treats as empty.
                            // With size 8000 and block 1600, writeIndex 6400 and readIndex 0 match
                            // no branch, so the block is discarded.
                            if (writeIndex >= readIndex
                                    && (writeIndex + readBlockSize < size
                                    || writeIndex + readBlockSize == size && readIndex > 0)) {
                                System.arraycopy(mPowerBuffer, 0, mBuffer,
                                        writeIndex, readBlockSize);
                                writeIndex = writeIndex + readBlockSize;
                                writeIndex = writeIndex % size;
                                canReadLock.notify();
                            } else if (writeIndex >= readIndex
                                    && writeIndex + readBlockSize > size) {
                                // The part past the end goes to the front, only if it stays short
                                // of readIndex. With size 8000, block 1600, writeIndex 7200 and
                                // readIndex 1000, 800 shorts go at the end and 800 at the start,
                                // and writeIndex becomes 800.
                                if (writeIndex + readBlockSize - size < readIndex) {

                                    System.arraycopy(mPowerBuffer, 0, mBuffer,
                                            writeIndex, size - writeIndex);
                                    System.arraycopy(mPowerBuffer, size
                                            - writeIndex, mBuffer, 0,
                                            writeIndex + readBlockSize - size);
                                    writeIndex = writeIndex + readBlockSize
                                            - size;
                                    canReadLock.notify();
                                }
                            } else {
                                // Writer behind reader: the gap must exceed one block or this
                                // block is dropped.
                                if (readIndex - writeIndex > readBlockSize) {
                                    System.arraycopy(mPowerBuffer, 0, mBuffer,
                                            writeIndex, readBlockSize);
                                    writeIndex = writeIndex + readBlockSize;
                                    canReadLock.notify();
                                }
                            }

                        }
                    } else {
                        errorOccur = true;
                        break;
                    }
                }
                // Wakes any read blocked on canReadLock so it returns instead of waiting for data
                // that will not come.
                synchronized (canReadLock) {
                    canReadLock.notifyAll();
                }
                synchronized (stopLock) {
                    try {
                        // The hardware is stopped here, after the last read. An
                        // IllegalStateException is ignored so that isStopped is still set and
                        // release is still woken.
                        superStop();
                    } catch (IllegalStateException e) {
                    }

                    isStopped = true;
                    stopLock.notify();
                }

            }

        };

        new Thread(r).start();

    }

    /**
     * Root mean square over every second sample, at most 512 of them: a 1600-short block gives
     * count min(800, 512) = 512 and squares samples 0, 2, ..., 1022, so a constant amplitude of
     * 100 yields 100. Each square is at most 2^30 and fits the int product. Null input or fewer
     * than two samples gives 0.
     */
    private static long computePower(short[] voiceBuf, int sizeInShort) {
        if (null == voiceBuf) {
            return 0;
        }
        System.currentTimeMillis();
        final int step = 2;
        final int MIN_CAL_COUNT = 256 * 2;
        int count = Math.min(sizeInShort / step, MIN_CAL_COUNT);
        if (0 >= count) {
            return 0;
        }
        long ret = 0;
        for (int i = 0; i < count; i++) {
            ret += voiceBuf[i * step] * voiceBuf[i * step];
        }
        ret = (long) Math.sqrt(ret / count);
        return ret;
    }

    @Override
    public void stop() throws IllegalStateException {
        // Only asks the worker to finish; the hardware stops later, on the worker thread.
        shouldRecording = false;
    }

    private void superStop() throws IllegalStateException {
        super.stop();
    }

    private int writeIndex = 0;
    private int readIndex = 0;

    private int size;

    @Override
    public int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
        if (sizeInShorts != readBlockSize) {
            return AudioRecord.ERROR_INVALID_OPERATION;
        }
        if (errorOccur) {
            return AudioRecord.ERROR;
        }

        synchronized (canReadLock) {
            // Unwrapped case, with writeIndex - readIndex shorts ready: writeIndex 3200, readIndex
            // 1600 and block 1600 copy one block, and readIndex becomes 3200.
            if (writeIndex - readIndex >= sizeInShorts) {

                System.arraycopy(mBuffer, readIndex, audioData,
                        offsetInShorts, sizeInShorts);
                readIndex = readIndex + sizeInShorts;
                return sizeInShorts;
            } else if (writeIndex < readIndex) {

                // Wrapped case, with writeIndex + size - readIndex shorts ready. With size 8000,
                // readIndex 7200, writeIndex 1600 and block 1600, 800 shorts come from the end and
                // 800 from the front, and readIndex becomes 800.
                if ((writeIndex + size - readIndex) >= sizeInShorts) {
                    if (readIndex + sizeInShorts <= size) {
                        System.arraycopy(mBuffer, readIndex, audioData,
                                offsetInShorts, sizeInShorts);
                        readIndex = readIndex + sizeInShorts;
                        return sizeInShorts;

                    } else {
                        System.arraycopy(mBuffer, readIndex, audioData,
                                offsetInShorts, size - readIndex);
                        System.arraycopy(mBuffer, 0, audioData, offsetInShorts
                                + size - readIndex, sizeInShorts + readIndex
                                - size);
                        readIndex = readIndex + sizeInShorts - size;
                        return sizeInShorts;
                    }
                }
            }
            if (shouldRecording && !errorOccur) {
                try {
                    // While recording, waits for one writer notification, which follows each
                    // stored block, then tries once more; returns 0 if the data still isn't there.
                    canReadLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Both cases are tried again after the wait; if neither applies, 0 is returned.
            if (writeIndex - readIndex >= sizeInShorts) {

                System.arraycopy(mBuffer, readIndex, audioData,
                        offsetInShorts, sizeInShorts);
                readIndex = readIndex + sizeInShorts;
                return sizeInShorts;
            } else if (writeIndex < readIndex) {

                if ((writeIndex + size - readIndex) >= 0) {
                    if (readIndex + sizeInShorts <= size) {
                        System.arraycopy(mBuffer, readIndex, audioData,
                                offsetInShorts, sizeInShorts);
                        readIndex = readIndex + sizeInShorts;
                        return sizeInShorts;

                    } else {
                        System.arraycopy(mBuffer, readIndex, audioData,
                                offsetInShorts, size - readIndex);
                        System.arraycopy(mBuffer, 0, audioData, offsetInShorts
                                + size - readIndex, sizeInShorts + readIndex
                                - size);
                        readIndex = readIndex + sizeInShorts - size;
                        return sizeInShorts;
                    }
                }
            }
        }

        return 0;
    }

    private int superRead(short[] audioData, int offsetInShorts, int sizeInShorts) {
        return super.read(audioData, offsetInShorts, sizeInShorts);
    }
}
