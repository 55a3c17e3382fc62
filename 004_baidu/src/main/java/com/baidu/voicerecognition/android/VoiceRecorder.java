/*
 * Captures 16 kHz mono 16-bit microphone audio on a background thread and passes it to a listener
 * in chunks. startRecording sets the recording flag and starts VoiceRecordThread. That thread
 * builds the AudioRecord in init and asks the listener through onRecorderInited whether to
 * continue. It then loops reading samples, optionally reporting a power level and delivering each
 * filled chunk. stopRecording and dataToReadInShort share isRecording, isCanceled and the start
 * and end times under the instance lock, so the loop knows whether to keep reading, drain audio
 * recorded before a normal stop, or quit. Afterwards the thread flushes the last partial chunk,
 * stops and releases the record, and calls onRecordingFinished.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.baidu.android.common.logging.Log;
import com.baidu.voicerecognition.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

class VoiceRecorder {

    /**
     * Every callback runs on the recording thread. onVoiceDataBuffered receives the same array on
     * every call, and the next chunk overwrites it, so only the first length entries are valid and
     * must be used or copied before the call returns.
     */
    interface VoiceRecorderListener {
        boolean onRecorderInited(VoiceRecorder recorder, boolean hasInited);

        /**
         * isLastPart is true only for the final partial chunk flushed after the read loop ends.
         */
        void onVoiceDataBuffered(VoiceRecorder recorder, short[] data, int length, boolean isLastPart);

        void onRecordingFinished(VoiceRecorder recorder);

        void onVoicePowerComputed(VoiceRecorder recorder, long power);

        void onRecordError(int errorCode);
    }

    private static final String TAG = VoiceRecorder.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * init enlarges the platform minimum buffer to at least the size computed for this duration.
     */
    private static final int AUDIO_RECORD_BUFFER_SIZE_IN_MILLIS = 8000;
    /**
     * Read and send sizes are equal, so outputBuffer (send plus read capacity) has room for one
     * read on top of any partial chunk that feedBuffer holds back.
     */
    private static final int AUDIO_BUFFER_READ_SIZE_IN_MILLIS = 100;
    private static final int AUDIO_BUFFER_SEND_SIZE_IN_MILLIS = 100;

    /**
     * Static, so it is shared by every instance. It holds seconds. Init converts it into a count
     * of delivered chunks for this instance.
     */
    private static int maxRecordTime = 15;

    /**
     * Delivered-chunk limit set in init; with the default 15 s and 100 ms chunks it is 15 * 1000 /
     * 100 = 150.
     */
    private int mMaxRecordChunks;

    private Context mContext;
    private VoiceRecorderListener mListener;
    private VoiceRecognitionConfig mConfig;

    private AudioRecord mRecord;
    private boolean isRecording = false;
    /**
     * Set when the record has been stopped, either by a cancelling stopRecording or by the thread
     * at the end, so it is stopped only once.
     */
    private boolean isCanceled = false;
    private long mStartTime;
    /**
     * Stamped only by a normal stop; dataToReadInShort measures the recorded duration from
     * mStartTime to this value.
     */
    private long mEndTime = 0;
    /**
     * Running count of samples consumed, subtracted from the recorded total when draining after a
     * normal stop.
     */
    private int mDataReadedInShort = 0;

    static final int SAMPLE_RATE_8K = 8000;
    static final int SAMPLE_RATE_16K = 16000;

    public VoiceRecorder(Context context, VoiceRecorderListener listener,
            VoiceRecognitionConfig config) {
        mContext = context;
        // Both listener and config are required; context is stored without a check.
        if (listener == null || config == null) {
            throw new IllegalArgumentException(
                    "When creating a VoiceRecorder, VoiceRecorderListener SHOULD NOT be null");
        }
        mListener = listener;
        mConfig = config;
    }

    private void init() {
        final int audioFormat;
        final int channelConfig;
        // The rate is fixed at 16 kHz; SAMPLE_RATE_8K is not used here.
        final int audioSampleRate = SAMPLE_RATE_16K;
        // Below API level 7 the older mono channel constant is used; both branches use 16-bit PCM.
        if (Build.VERSION.SDK_INT < 7) {
            audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        } else {
            audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            channelConfig = AudioFormat.CHANNEL_IN_MONO;
        }
        // Passed to Utility.getVoiceDataSizeInShort in the argument position where the thread
        // passes record.getAudioFormat().
        final int channelNumbers = 2;
        int bufferSize = AudioRecord.getMinBufferSize(audioSampleRate, channelConfig, audioFormat);
        int bufferReadSizeInShort = Utility.getVoiceDataSizeInShort(AUDIO_RECORD_BUFFER_SIZE_IN_MILLIS,
                SAMPLE_RATE_16K, channelNumbers);
        // Keeps the larger of the platform minimum and the computed size, so the buffer is never
        // smaller than getMinBufferSize requires.
        bufferSize = bufferReadSizeInShort * channelNumbers > bufferSize ? bufferReadSizeInShort
                * channelNumbers : bufferSize;
        // A mock record in the config replaces the microphone; the two SDK branches build
        // identical AudioRecords.
        AudioRecord record = mConfig.mMockRecord != null ? mConfig.mMockRecord :
            
            (Build.VERSION.SDK_INT < 7)?
                new AudioRecord(MediaRecorder.AudioSource.MIC, audioSampleRate, channelConfig,
                        audioFormat, bufferSize)
                :  new AudioRecord(MediaRecorder.AudioSource.MIC, audioSampleRate, channelConfig,
                        audioFormat, bufferSize);
        // A positive config value overwrites the static field, and the overwrite persists into
        // later instances whose config gives no positive value.
        if (mConfig.maxRecordTime > 0) {
            maxRecordTime = mConfig.maxRecordTime;
        }
        // Example: maxRecordTime 30 gives 30 * 1000 / 100 = 300 chunks.
        mMaxRecordChunks = maxRecordTime * 1000 / AUDIO_BUFFER_SEND_SIZE_IN_MILLIS;
        LogUtil.d(TAG,
            "init(), maxRecordTime=" + mConfig.maxRecordTime + "|" + mMaxRecordChunks);
        mRecord = record;
    }

    AudioRecord getAudioRecord() {
        return mRecord;
    }

    public boolean isInited() {
        if (mRecord != null && mRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            return true;
        }

        return false;
    }

    public void startRecording() {
        // The flag is set before the thread starts, so a second call while recording returns
        // without starting another thread.
        if (!isRecording()) {

            setRecording(true);
            Thread t = new VoiceRecordThread();
            t.start();

        }
    }

    /**
     * Cancel stops the record at once, which makes the reading loop exit, and the recording thread
     * then releases it. A normal
     * stop only stamps the end time, so the loop still drains audio recorded up to that moment.
     */
    public synchronized void stopRecording(boolean cancel) {

        // Only the first stop during a recording has any effect; later calls find isRecording
        // false.
        if (isRecording) {
            isRecording = false;
            if (cancel) {
                if (!isCanceled && mRecord != null) {
                    try {
                        // Stopping here ends a blocked read; with isCanceled set, the loop breaks
                        // or dataToReadInShort returns -1.
                        mRecord.stop();
                    } catch (IllegalStateException e) {
                    }
                    isCanceled = true;
                }
            } else {
                mEndTime = System.currentTimeMillis();
            }
        }

    }

    public synchronized boolean isRecording() {
        return isRecording;
    }

    /**
     * Gives the loop its sample allowance. While recording it is the full read size. After a
     * cancel, or when no end time later than the start exists, it is -1. After a normal stop it is
     * the samples in the recorded duration minus those already consumed. A result of zero or less
     * ends the loop.
     */
    private synchronized int dataToReadInShort(int readBufferSize) {
        if (isRecording) {
            return readBufferSize;
        } else if (isCanceled) {
            return -1;
        } else if (mEndTime > mStartTime) {
            int recordedTime = (int) (mEndTime - mStartTime);
            int recordedDataInShort = Utility.getVoiceDataSizeInShort(recordedTime, mRecord
                    .getSampleRate(), mRecord.getAudioFormat());
            int sizeToReadInShort = recordedDataInShort - mDataReadedInShort;
            return sizeToReadInShort;
        }

        return -1;
    }

    private void setStartTime() {
        mStartTime = System.currentTimeMillis();
    }

    private synchronized void setRecording(boolean recording) {
        isRecording = recording;
    }

    private class VoiceRecordThread extends Thread {

        public VoiceRecordThread() {
            setName("VoiceRecordThread");
        }

        @Override
        public void run() {
            // Urgent audio priority helps the reads keep pace with the record buffer.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            // init runs on this thread, so mRecord stays null until the thread has started.
            init();
            AudioRecord record = mRecord;
            // On failure the record is released, the flag cleared and false reported; the
            // listener's return value is ignored here.
            if (record == null || record.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "AudioRecord init fail");
                if (record != null) {
                    record.release();
                }
                setRecording(false);
                mListener.onRecorderInited(VoiceRecorder.this, false);
                return;
            }
            // Returning false from the listener releases the record without recording.
            boolean shouldRecord = mListener.onRecorderInited(VoiceRecorder.this, true);
            if (!shouldRecord) {
                record.release();
                mRecord = null;
                return;
            }
            final int readerSampleRate = record.getSampleRate();
            final int readerAudioFormat = record.getAudioFormat();
            int bufferReadSizeInShort = Utility.getVoiceDataSizeInShort(AUDIO_BUFFER_READ_SIZE_IN_MILLIS,
                    readerSampleRate, readerAudioFormat);
            int bufferSendSizeInShort = Utility.getVoiceDataSizeInShort(AUDIO_BUFFER_SEND_SIZE_IN_MILLIS,
                    readerSampleRate, readerAudioFormat);
            LogUtil.d(TAG, "bufferSize(K short/s), read=" + bufferReadSizeInShort + ", send="
                    + bufferSendSizeInShort);
            // audioBuffer holds one read, outputBuffer gathers reads until the send size is
            // reached, and outputArray receives each delivered chunk.
            short[] audioBuffer = new short[bufferReadSizeInShort];
            ShortBuffer outputBuffer = ShortBuffer.allocate(bufferSendSizeInShort
                    + bufferReadSizeInShort);
            short[] outputArray = new short[outputBuffer.capacity()];
            ByteBuffer reusedBuffer = null;
            getExportFileStream(record);
            // The start time is taken just before startRecording, so elapsed time from here is
            // what dataToReadInShort uses as the recorded duration.
            setStartTime();
            int times = 0;
            int dataReadedInShort = -1;
            int dataToRead = bufferReadSizeInShort;
            int readStart = 0;
            int readSize = dataToRead;
            try {
                record.startRecording();
            } catch (IllegalStateException e) {
                mListener.onRecordError(196610);
                record.release();
                return;
            }
            // dataReadedInShort holds the allowance returned by dataToReadInShort, not a count of
            // samples read.
            while ((dataReadedInShort = dataToReadInShort(bufferReadSizeInShort)) > 0) {
                LogUtil.d(TAG, "while, sizeToRead=" + dataReadedInShort + ", read=" + readStart
                        + "-" + readSize);
                // A short read continues filling the same buffer from where it stopped
                int readedSize = record.read(audioBuffer, readStart, readSize);
                LogUtil.i(TAG, "record, times=" + times + ", record's readSize=" + readedSize);
                // After a full read, the next read size is capped by the allowance; for example,
                // with a 1600-sample buffer and 700 samples left, the next read asks for 700.
                if (readedSize < readSize) {
                    readStart += readedSize;
                    readSize -= readedSize;
                } else {
                    readStart = 0;
                    readSize = bufferReadSizeInShort < dataReadedInShort ? bufferReadSizeInShort
                            : dataReadedInShort;
                }
                // A read of zero or less ends the loop quietly after a cancel, so the flush and
                // release below still run; otherwise it reports an error and releases the record
                // here.
                if (readedSize <= 0) {
                    synchronized (VoiceRecorder.this) {
                        if (isCanceled) {
                            break;
                        }
                    }
                    mListener.onRecordError(196609);
                    try {
                        record.stop();
                    } catch (IllegalStateException e) {
                    }
                    record.release();
                    return;
                }
                // The allowance is recomputed after the read because a normal stop during the read
                // shrinks it; len then drops samples recorded after the stop time.
                dataReadedInShort = dataToReadInShort(bufferReadSizeInShort);
                int len = Math.min(readedSize, dataReadedInShort);

                if (len > 0) {

                    if (mConfig.isToComputeVoicePower) {
                        long power = computePower(audioBuffer, len);
                        if (mListener != null) {
                            mListener.onVoicePowerComputed(VoiceRecorder.this, power);
                        }
                    }
                    if (mListener != null) {
                        int outputLength = feedBuffer(audioBuffer, len, outputBuffer,
                                bufferSendSizeInShort, outputArray);
                        if (outputLength > 0) {
                            times++;
                            // Past the limit, a normal stop is requested and an error reported,
                            // yet the current chunk is still delivered and the loop keeps draining
                            // until the allowance runs out.
                            if (times > mMaxRecordChunks) {
                                LogUtil.d(TAG, "run, stop Record");
                                stopRecording(false);
                                mListener.onRecordError(327681);
                            }
                            mListener.onVoiceDataBuffered(VoiceRecorder.this, outputArray,
                                    outputLength, false);
                        }
                    }

                    mDataReadedInShort += len;
                }
            }

            // at the end of recording, output the rest audio data in buffer.
            if (!isCanceled && outputBuffer.position() > 0 && mListener != null) {
                int outputLength = outputBuffer.position();
                outputBuffer.flip();
                outputBuffer.get(outputArray, 0, outputLength);
                outputBuffer.clear();
                if (outputLength > 0) {
                    mListener.onVoiceDataBuffered(VoiceRecorder.this, outputArray, outputLength,
                            true);
                }
            }

            // Locked together with stopRecording so the record is stopped only once and released
            // here. isCanceled also marks the stop.
            synchronized (VoiceRecorder.this) {
                if (!isCanceled) {
                    try {
                        mRecord.stop();
                    } catch (IllegalStateException e) {
                    }
                    isCanceled = true;
                }
                mRecord.release();
            }

            if (mListener != null) {
                mListener.onRecordingFinished(VoiceRecorder.this);
                // Clearing the listener stops any further callbacks from this instance.
                mListener = null;
            }

        }

    }

    /**
     * Appends lengthIn samples. Once the total reaches leastOutputLength, it copies all of them
     * into bufferInArray, empties the buffer and returns the count; otherwise it returns -1 and
     * keeps the samples. Example: with a send size of 1600 and reads of 1600, each call returns
     * 1600.
     */
    private int feedBuffer(short[] bufferIn, int lengthIn, ShortBuffer outputBuffer,
            int leastOutputLength, short[] bufferInArray) {
        if (outputBuffer.remaining() >= lengthIn) {
            outputBuffer.put(bufferIn, 0, lengthIn);
        } else {
            throw new IllegalStateException(
                "need to set right sizes for buffers to ensure puttingg data");
        }
        if (outputBuffer.position() >= leastOutputLength) {
            int returnLength = outputBuffer.position();
            outputBuffer.flip();
            outputBuffer.get(bufferInArray, 0, outputBuffer.limit());
            outputBuffer.clear();
            return returnLength;
        } else {
            return -1;
        }
    }

    private FileOutputStream getExportFileStream(AudioRecord record) {
        FileOutputStream fos = null;
        return fos;
    }

    /**
     * Writes each short at byte offset 2 * i in native byte order, reusing the given buffer when
     * it has room. The returned backing array can be longer than 2 * length when a larger buffer
     * is reused.
     */
    private static byte[] shortArrayToByteArray(short[] sData, ByteBuffer recycledByteBuffer) {
        int length = sData.length;
        ByteBuffer byteBuffer = recycledByteBuffer;
        if (byteBuffer == null || byteBuffer.capacity() < length * 2) {
            byteBuffer = ByteBuffer.allocate(sData.length * 2);
        }
        byteBuffer.clear();
        byteBuffer.order(ByteOrder.nativeOrder());
        for (int i = 0; i < length; i++) {
            byteBuffer.putShort(2 * i, sData[i]);
        }
        return byteBuffer.array();
    }

    /**
     * Root mean square of every second sample, at most 512 of them, so only the first 1024 samples
     * count. Example: even-indexed samples all 100 give a mean square of 10000 and a result of
     * 100. Null input or fewer than two samples gives 0.
     */
    private static long computePower(short[] voiceBuf, int sizeInShort) {
        if (voiceBuf == null) {
            return 0;
        }
        long time = System.currentTimeMillis();

        int step = 2;
        int recordedSize = Math.min(sizeInShort / step, 512);

        if (recordedSize <= 0) {
            return 0;
        }
        long sum = 0;
        for (int i = 0; i < recordedSize; i++) {
            sum += voiceBuf[i * step] * voiceBuf[i * step];
        }
        sum /= recordedSize;
        long result = (long) Math.sqrt(sum);

        return result;
    }

    /**
     * Whether the active network is Wi-Fi.
     */
    private static boolean isUsingWifi(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Compares the active network's type name to "wifi" ignoring case; no active network means
        // false.
        if (ni == null || !"wifi".equalsIgnoreCase(ni.getTypeName())) {
            return false;
        }
        return true;
    }

    /**
     * save audio's rate to file
     */
    private void saveRate(final File rateFile, final int rate) {
        OutputStreamWriter fw = null;
        try {

            // Overwrites the file with the rate followed by CRLF; errors are logged rather than
            // thrown, and the writer is closed in finally.
            fw = new OutputStreamWriter(new FileOutputStream(rateFile, false));
            fw.write(rate + "\r\n");
            fw.flush();

        } catch (FileNotFoundException e) {
            Log.e(TAG, e);
        } catch (IOException e) {
            Log.e(TAG, e);
        } finally {
            try {
                if (fw != null)
                    fw.close();
            } catch (IOException e) {
                Log.e(TAG, e);
            }
        }
    }
}
