/*
 * Connects a VoiceRecorder to a native voice-detection engine. start stores the speech mode and
 * creates and starts a recorder with this object as its listener, and onRecorderInited uses that
 * mode to configure and start the engine. Each buffered block is sent to the engine, and its
 * output bytes go to the status listener with the current and previous detect flags; power values
 * are forwarded while processing. When recording finishes or fails, the engine is stopped and
 * mRecorder is cleared. Data, power and finish callbacks from any recorder other than mRecorder
 * are ignored.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;

import com.baidu.android.common.logging.Log;
import com.baidu.voicerecognition.util.LogUtil;

final class VoiceProcessEngine implements VoiceRecorder.VoiceRecorderListener {

    private static final String TAG = VoiceProcessEngine.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * mLastDetectFlag is compared against SILENCE and SILENCE_TO_SPEECH when recording ends.
     */
    public static final int DETECT_RET_SILENCE = 0;
    public static final int DETECT_RET_SILENCE_TO_SPEECH = 1;
    public static final int DETECT_RET_SPEECH_TO_SILENCE = 2;
    public static final int DETECT_RET_NO_SPEECH = 3;
    public static final int DETECT_RET_SPEECH_TOO_SHORT = 4;
    public static final int DETECT_RET_SPEECH_TOO_LONG = 5;

    static final int SPD_MSG = 1;
    static final int EPD_MSG = 2;
    static final int NO_VOICE_MSG = 3;
    static final int VOICE_RESULT = 4;
    static final int SOCKET_UNCONN = 5;
    static final int VOICE_SEARCH_TIMEOUT = 6;

    private VoiceRecorder mRecorder;
    private JNI mEngine;
    private static final int BUFFER_MFE_READ_SIZE = 1024 * 8;
    /**
     * Receives the engine's output for each block; its length caps each mfeGetCallbackData read.
     */
    private byte[] mDataBuffer = new byte[BUFFER_MFE_READ_SIZE];
    private VoiceProcessStatuseListener mListener;
    private boolean isProcessing = false;
    private boolean isEngineRunning = false;
    /**
     * Flag from the previous block, reset to DETECT_RET_SILENCE by start; it decides the final
     * step in onRecordingFinished.
     */
    private int mLastDetectFlag = 0;
    private int mSpeechMode = -1;
    private boolean shouldFinish = false;

    private static final int SINGLE_INIT_PARAMETER_MAX_WAIT = 250;
    private static final int SINGLE_INIT_PARAMETER_MAX_SP_DURATION = 400;
    private static final int SINGLE_INIT_PARAMETER_MAX_SP_PAUSE = 15;
    private static final int SINGLE_INIT_PARAMETER_MIN_SP_DURATION = 5;
    private static final int SINGLE_INIT_PARAMETER_OFFSET = 8;
    private static final int SINGLE_INIT_PARAMETER_SPEECH_MODE = 0;
    private static final int SINGLE_INIT_PARAMETER_SPEECHIN_THRESHOLD_BIAS = 0;
    private static final int SINGLE_INIT_PARAMETER_SPEECHOUT_THRESHOLD_BIAS = 0;

    private static final int MULTIPLE_INIT_PARAMETER_SPEECH_MODE = 1;
    private static final int MULTIPLE_INIT_PARAMETER_SLEEP_TIMEOUT = 60;
    private static final int MULTIPLE_INIT_PARAMETER_MAX_SP_DURATION = 2000;
    private static final int MULTIPLE_INIT_PARAMETER_SP_PAUSE = 224;
    private static final int MULTIPLE_INIT_PARAMETER_SPEECH_END = 100;

    /**
     * Refuses a second start while the engine runs; otherwise isEngineRunning becomes whatever
     * initEngine reports.
     */
    private boolean startEngine(VoiceRecorder recorder, int speechMode) {
        boolean ret = false;
        if (isEngineRunning == false) {
            shouldFinish = false;
            isEngineRunning = initEngine(recorder, speechMode);
            ret = isEngineRunning;

        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Shuts the engine down in the reverse of initEngine's init, open and start order, and only if
     * it is running, so repeated calls do nothing more.
     */
    private synchronized void stopEngeine() {
        if (isEngineRunning == true) {
            mEngine.mfeStop();
            mEngine.mfeClose();
            mEngine.mfeExit();
            isEngineRunning = false;
        }
    }

    static {
        // Loaded when the class initializes, before the constructor creates the JNI wrapper.
        System.loadLibrary("BDmfemusic_V1");
    }

    public VoiceProcessEngine() {
        mEngine = new JNI();
    }

    public void setListener(VoiceProcessStatuseListener l) {
        mListener = l;
    }

    private boolean initEngine(VoiceRecorder recorder, int speechMode) {
        int sampleRate = recorder.getAudioRecord().getSampleRate();
        // 8000 Hz keeps format 0, 16000 Hz selects 4, and any other rate stays at 0.
        int codeFormat = 0;
        if (sampleRate == 8000) {
            codeFormat = 0;
        } else if (sampleRate == 16000) {
            codeFormat = 4;
        }
        // Modes 0 and 1 set different parameter groups, each before mfeInit. Any other mode
        // returns false without touching the engine.
        if (speechMode == 0) {
            mEngine.mfeSetParam(1, SINGLE_INIT_PARAMETER_MAX_WAIT);
            mEngine.mfeSetParam(2, SINGLE_INIT_PARAMETER_MAX_SP_DURATION);
            mEngine.mfeSetParam(3, SINGLE_INIT_PARAMETER_MAX_SP_PAUSE);
            mEngine.mfeSetParam(4, SINGLE_INIT_PARAMETER_MIN_SP_DURATION);
            mEngine.mfeSetParam(8, SINGLE_INIT_PARAMETER_OFFSET);
            mEngine.mfeSetParam(10, SINGLE_INIT_PARAMETER_SPEECH_MODE);
            mEngine.mfeSetParam(11, SINGLE_INIT_PARAMETER_SPEECHIN_THRESHOLD_BIAS);
            mEngine.mfeSetParam(12, SINGLE_INIT_PARAMETER_SPEECHOUT_THRESHOLD_BIAS);
            // All three calls run even if an earlier one fails. Each result is kept so that
            // releasePartialInit undoes only the steps that returned 0.
            boolean mfeInited = mEngine.mfeInit(sampleRate, codeFormat) == 0;
            boolean mfeOpened = mEngine.mfeOpen() == 0;
            boolean mfeStarted = mEngine.mfeStart() == 0;
            if (mfeInited && mfeOpened && mfeStarted) {
                return true;
            } else {
                releasePartialInit(mfeInited, mfeOpened, mfeStarted);
                return false;
            }
        } else if (speechMode == 1) {
            mEngine.mfeSetParam(10, MULTIPLE_INIT_PARAMETER_SPEECH_MODE);
            mEngine.mfeSetParam(5, MULTIPLE_INIT_PARAMETER_SLEEP_TIMEOUT);
            mEngine.mfeSetParam(2, MULTIPLE_INIT_PARAMETER_MAX_SP_DURATION);
            mEngine.mfeSetParam(3, MULTIPLE_INIT_PARAMETER_SP_PAUSE);
            mEngine.mfeSetParam(9, MULTIPLE_INIT_PARAMETER_SPEECH_END);
            boolean mfeInited = mEngine.mfeInit(sampleRate, codeFormat) == 0;
            boolean mfeOpened = mEngine.mfeOpen() == 0;
            boolean mfeStarted = mEngine.mfeStart() == 0;
            if (mfeInited && mfeOpened && mfeStarted) {
                return true;
            } else {
                releasePartialInit(mfeInited, mfeOpened, mfeStarted);
                return false;
            }
        }
        return false;
    }

    /**
     * Undoes in reverse order (stop, close, exit), skipping steps that did not succeed.
     */
    private void releasePartialInit(boolean inited, boolean opened, boolean started) {
        if (started) {
            mEngine.mfeStop();
        }
        if (opened) {
            mEngine.mfeClose();
        }
        if (inited) {
            mEngine.mfeExit();
        }
    }

    @Override
    public boolean onRecorderInited(VoiceRecorder recorder, boolean isSuccess) {

        boolean startEngineSuccess = false;
        // The engine is started only after a successful recorder init. The listener is told
        // startEngineSuccess either way, and the same value is returned.
        if (isSuccess) {
            startEngineSuccess = startEngine(recorder, mSpeechMode);
            if (startEngineSuccess) {
                mRecorder = recorder;
            }
        }

        if (isSuccess && startEngineSuccess == false) {
            Log.e(TAG, "init engine failure");
        }
        if (mListener != null) {
            mListener.onRecordingStart(startEngineSuccess);
        }
        return startEngineSuccess;

    }

    @Override
    public void onVoiceDataBuffered(VoiceRecorder recorder,
            short[] voiceBuffer, int sizeInShort, boolean isLast) {
        LogUtil.d(TAG, "onVoiceDataBuffered, bufferSize="
                + voiceBuffer.length + ", notifySize=" + sizeInShort
                + ", isLast=" + isLast);

        // Drops blocks from any recorder but the current one, and any that arrive after cancel has
        // cleared isProcessing.
        if (!(recorder == mRecorder && isProcessing)) {
            return;
        }
        long lastReadtime = 0;
        int readlen = -1;
        int detectFlag = 0;
        int returnValue = mEngine.mfeSendData(voiceBuffer, sizeInShort);

        // A failed send cancels the whole session.
        if (returnValue != 0) {
            cancel();
            return;
        }

        detectFlag = mEngine.mfeDetect();

        // The flag passed on replaces mfeDetect's result: 1 for every block but the last and 2 for
        // the last. A 2 then triggers cancel below and is stored as the last flag.
        if (!isLast) {
            detectFlag = 1;
        } else {
            detectFlag = 2;
        }

        System.currentTimeMillis();
        readlen = mEngine.mfeGetCallbackData(mDataBuffer, mDataBuffer.length);
        if (mListener != null) {
            mListener.onVoiceProcessed(detectFlag, mLastDetectFlag,
                    mDataBuffer, readlen);
        }
        // Any flag above DETECT_RET_SILENCE_TO_SPEECH ends the session through cancel.
        if (detectFlag > 1) {
            cancel();
        }
        mLastDetectFlag = detectFlag;
    }

    @Override
    public void onRecordingFinished(VoiceRecorder recorder) {
        if (mRecorder != recorder) {
            return;
        }
        if (isProcessing) {
            // If speech was under way, an empty send flushes the engine, and its final detect
            // result and output go to the listener. If only silence was seen, NO_SPEECH is
            // reported with no data. Any other flag reports nothing.
            if (mLastDetectFlag == DETECT_RET_SILENCE_TO_SPEECH) {
                int detectFlag = 0;
                mEngine.mfeSendData(null, 0);
                detectFlag = mEngine.mfeDetect();
                int readLen = mEngine.mfeGetCallbackData(mDataBuffer,
                        mDataBuffer.length);
                if (mListener != null) {
                    mListener.onVoiceProcessed(detectFlag, mLastDetectFlag,
                            mDataBuffer, readLen);
                }
            } else if (mLastDetectFlag == DETECT_RET_SILENCE) {
                if (mListener != null) {
                    mListener.onVoiceProcessed(DETECT_RET_NO_SPEECH,
                            mLastDetectFlag, mDataBuffer, 0);
                }
            }
        }
        // Cleared before the engine stops, so later callbacks from this recorder fail the
        // mRecorder check.
        mRecorder = null;
        stopEngeine();

    }

    @Override
    public void onVoicePowerComputed(VoiceRecorder recorder, long power) {
        if (mRecorder != recorder) {
            return;
        }
        if (isProcessing && mListener != null) {
            mListener.onVoicePowerComputed(power);
        }
    }

    @Override
    public void onRecordError(int errorCode) {
        // Stops the engine before reporting the error, then drops the recorder reference.
        stopEngeine();
        mListener.onError(errorCode);
        mRecorder = null;

    }

    void start(Context context, VoiceRecognitionConfig config) {
        // An engine still running from an earlier session is shut down first, since startEngine
        // refuses to start a running engine.
        if (isEngineRunning) {
            stopEngeine();
        }
        int speechMode = config.speechMode;
        isProcessing = true;
        mLastDetectFlag = DETECT_RET_SILENCE;
        // onRecorderInited reads this mode when it starts the engine, so it is set before the
        // recorder is created and started.
        mSpeechMode = speechMode;
        mRecorder = new VoiceRecorder(context, this, config);

        mRecorder.startRecording();
    }

    void cancel() {
        // Clearing isProcessing first makes later data and power callbacks do nothing and skips
        // the final step in onRecordingFinished.
        isProcessing = false;
        if (mRecorder != null) {
            mRecorder.stopRecording(true);
        }
    }

    void speakingFinished() {
        // Unlike cancel, this leaves isProcessing set, so onRecordingFinished still delivers the
        // final result.
        shouldFinish = true;
        if (mRecorder != null) {
            mRecorder.stopRecording(false);
        }
    }

    interface VoiceProcessStatuseListener {
        // 进入录音流程，在此处启动VAD引擎
        void onRecordingStart(boolean isSuccess);

        void onVoicePowerComputed(long power);

        void onVoiceProcessed(int detectFlag, int lastDetectFlag,
                byte[] dataBuffer, int readLen);

        void onError(int errorCode);

    }

}
