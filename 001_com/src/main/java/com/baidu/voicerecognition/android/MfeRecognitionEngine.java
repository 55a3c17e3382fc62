/*
 * Drives a native speech-detection engine from a VoiceRecorder. start stores the config and begins
 * recording, and the recorder then calls onBeforeStart, onAudioData, onRecordTime, onStop and
 * onError on this object. onBeforeStart sets up and opens the native engine according to mode.
 * onAudioData pushes each audio block into the engine, reads the detect flag and any output bytes,
 * and hands both to the EngineListener, which turns flag changes into handler messages and feeds
 * the bytes to the VoiceRecognitionClient. The fields recorder, recognizing, engineReady and
 * lastDetectFlag are shared state: callbacks from any other recorder are ignored, and
 * releaseEngine runs the stop, close and exit teardown only while engineReady is set.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.os.Build;

import com.baidu.android.common.log.Log2;
import com.baidu.android.speech.SpeechParameters;

import java.text.SimpleDateFormat;
import java.util.Date;

final class MfeRecognitionEngine implements VoiceRecorder.VoiceRecorderListener {

    /**
     * Read once when the class loads. It gates the debug, info and verbose logs, while the error
     * logs are written regardless.
     */
    private static final boolean debug = SpeechParameters.getInstance().isDebugable();

    /**
     * True from start until cancel. While it is false, onAudioData drops blocks and onRecordTime
     * skips updates, so audio arriving after cancel never reaches the native engine.
     */
    private boolean recognizing;
    /**
     * Set only when mfeInit, mfeOpen and mfeStart all returned 0. releaseEngine checks it so the
     * native teardown runs at most once per successful open.
     */
    private boolean engineReady = false;

    /**
     * The recorder whose callbacks are honoured. It is set in start and again on a successful
     * onBeforeStart, and cleared in onStop and onError.
     */
    private VoiceRecorder recorder;
    private EngineListener listener;

    /**
     * Detect flag from the previous audio block, reset to 0 on each engine init. Comparing it with
     * the new flag finds the 0-to-1 change that fires onStart, and onStop uses it to choose how to
     * finish.
     */
    private int lastDetectFlag = 0;
    private JNI jni;
    /**
     * Copied from config.startMode in start. onBeforeStart only sets up an engine for 0 or 1, so
     * -1 or any other value leaves ret false and reports failure.
     */
    private int mode = -1;
    private int speechTimeout;
    private int vadTimeout;
    private int timeoutMs;
    private int cvn = -1;
    /**
     * Output buffer reused for every mfeGetCallbackData call. EngineListener.onDetect copies out
     * the first size bytes before the next block overwrites it.
     */
    private byte[] buffer = new byte[8 * 1024];

    private SpeechParameters parameters;

    static {
        if(SpeechParameters.getInstance().isSupportPerformance()){
            TimeLogger.start("loadLib");
        }
        // Runs when the class is first initialised, so every instance's JNI calls find their
        // native code. The TimeLogger pair around it times the load when performance logging is
        // on.
        System.loadLibrary("MFEBaiduAndroidv2");

        if(SpeechParameters.getInstance().isSupportPerformance()){
            TimeLogger.stop("loadLib");
        }
    }
    public MfeRecognitionEngine(Context context) {
        recognizing = false;
        jni = new JNI();
        SimpleDateFormat sdf = new SimpleDateFormat("MM_dd_HH_mm_ss");
        sdf.format(new Date());
        parameters = SpeechParameters.getInstance(context);
    }

    public final void setListener(EngineListener s) {
        listener = s;
    }

    /**
     * The engine is set up only when start is true and no engine is ready. In every other case ret
     * stays false, so a call made while an engine is already ready reports failure without
     * touching that engine.
     */
    public final boolean onBeforeStart(VoiceRecorder recorder1, boolean start) {
        if (debug) {
            Log2.debug("VoiceProcessEngine", (new StringBuilder("create AudioRecorder:")).append(start)
                    .toString());
        }
        boolean ret = false;
        if (start && !engineReady) {
            int bSampleRate = 0;
            int mfeSampleRate = recorder1.getRecorder().getSampleRate();
            // Rate code for the engine: 8000 Hz maps to 0 and 16000 Hz maps to 4. Any other rate
            // keeps 0, while mfeInit still receives the real rate.
            if (mfeSampleRate == 8000) {
                bSampleRate = 0;
            } else if (mfeSampleRate == 16000) {
                bSampleRate = 4;
            }
            if (debug) {
                Log2.info("VoiceProcessEngine",
                        (new StringBuilder("going to init engine with sample rate:")).append(
                                mfeSampleRate).toString());
            }

            if (mode == 0) {
                jni.mfeSetParam(10, 0);
                int ret1;
                if (timeoutMs > 0) {
                    // Parameter 3 takes timeoutMs / 32 in integer division, e.g. 3000 ms gives 93.
                    // When timeoutMs is 0 or negative, it is not set in this mode.
                    ret1 = jni.mfeSetParam(3, timeoutMs / 32);
                    if (debug) {
                        Log2.info("VoiceProcessEngine",
                                (new StringBuilder("JNI.PARAM_MAX_SP_PAUSE ret ")).append(ret1)
                                        .toString());
                    }
                }
                // all three engine steps must succeed
                int status = 1;
                long histVolume = 0;

                // A few device models get a nonzero value for mfeSetHistVolume and every other
                // model passes 0. The value is set before mfeInit runs.
                String phoneModel = Build.MODEL;
                if ("GT-I9100".equals(phoneModel)) {
                    histVolume = 1;
                }
                if ("GT-I9300".equals(phoneModel)) {
                    histVolume = 3;
                }
                if ("SAMSUNG-SGH-I717".equals(phoneModel)) {
                    histVolume = 2;
                }
                if ("SCH-N719".equals(phoneModel)) {
                    histVolume = 4;
                }
                if (debug) {
                    Log2.info("VoiceProcessEngine", phoneModel);
                    Log2.info("VoiceProcessEngine", "-----------" + histVolume + "-----------");
                }
                jni.mfeSetHistVolume(histVolume);

                // Each step maps a return of 0 to 1 and anything else to 0, and the AND keeps
                // status at 1 only if all succeed. All three calls still run after one has failed.
                status &= (jni.mfeInit(mfeSampleRate, bSampleRate) == 0 ? 0x1 : 0x0);
                if(parameters.isSupportPerformance()){
                    // If initEngineMFE was never started, getEntry creates a fresh entry whose
                    // start times stay -1.
                    TimeLogger.stop("initEngineMFE");
                    TimeLogger.start("openEngineMFE");
                }

                status &= (jni.mfeOpen() == 0 ? 0x1 : 0x0);
                if(parameters.isSupportPerformance()){
                    TimeLogger.stop("openEngineMFE");
                    TimeLogger.start("startEngineMFE");
                }

                status &= (jni.mfeStart() == 0 ? 0x1 : 0x0);
                if(parameters.isSupportPerformance()){
                    TimeLogger.stop("startEngineMFE");
                }
                ret = (status == 1);

            } else if (mode == 1) {
                jni.mfeSetParam(10, 1);
                // Mode 1 always sets parameters 1 and 2 to fixed values. Parameters 3 and 4 fall
                // back to 8 and 5 when their timeouts are not positive; e.g. speechTimeout 6400
                // gives 200 for parameter 4.
                jni.mfeSetParam(1, 250);
                jni.mfeSetParam(2, 400);

                if (timeoutMs > 0) {
                    jni.mfeSetParam(3, timeoutMs / 32);
                } else {
                    jni.mfeSetParam(3, 8);
                }
                if (speechTimeout > 0) {
                    jni.mfeSetParam(4, speechTimeout / 32);
                } else {
                    jni.mfeSetParam(4, 5);
                }
                // all three engine steps must succeed
                int status = 1;

                int vad_mode = 0;
                jni.mfeSetParam(8, vad_mode);
                // Parameter 9 is set only for a positive vadTimeout, after vad_mode 0 has been
                // written to parameter 8.
                if (vadTimeout > 0) {
                    jni.mfeSetParam(9, vadTimeout / 32);
                }
                status &= (jni.mfeInit(mfeSampleRate, bSampleRate) == 0 ? 0x1 : 0x0);
                if (cvn >= 0 && cvn < 0x100) {
                    jni.mfePutCvn((byte) cvn);
                    Log2.error("VoiceProcessEngine", "...." + (byte) cvn);
                }
                status &= (jni.mfeOpen() == 0 ? 0x1 : 0x0);
                status &= (jni.mfeStart() == 0 ? 0x1 : 0x0);
                ret = (status == 1);
            }
            // engineReady mirrors the combined result, so releaseEngine will skip a failed init.
            // That is why the failure branch tears the engine down itself.
            engineReady = ret;
            if (!ret) {
                // a partly started engine is torn down as releaseEngine does a ready one
                jni.mfeStop();
                jni.mfeClose();
                jni.mfeExit();
            }
            // Reset so the first block of this session is compared against flag 0, which lets a
            // first block with flag 1 fire onStart.
            lastDetectFlag = 0;
        }
        // The callbacks are tied to recorder1 only on success. After a failure, the recorder field
        // keeps whatever start assigned.
        if (ret) {
            recorder = recorder1;
        }
        if (start && !ret) {
            Log2.error("VoiceProcessEngine", "init engine failure");
        }
        // The listener hears the outcome on every call, including calls where start is false.
        if (listener != null) {
            listener.onReady(ret);
        }
        return ret;
    }

    /**
     * Handles one block of size 16-bit samples. It sends the block to the engine, asks for the
     * detect flag, reads output for flags 0 to 2, reports to the listener, and cancels once the
     * flag passes 1.
     */
    public final void onAudioData(VoiceRecorder recorder1, short[] buffer, int size) {
        if (recorder == recorder1) {
            if (!recognizing) {
                if (debug) {
                    // size << 1 turns the sample count into bytes, e.g. 160 samples are logged as
                    // 320.
                    Log2.info("VoiceProcessEngine", "received data after stop recording:" + (size << 1));
                }
                return;
            }

            long time = 0;

            if (debug) {
                time = System.currentTimeMillis();
            }

            int ret = jni.mfeSendData(buffer, size);
            // A send error cancels the session. The block is not reported and lastDetectFlag keeps
            // its old value.
            if (ret != 0) {
                cancel();
                return;
            }

            int detectFlag = jni.mfeDetect();

            // Fires only on the 0-to-1 edge, so onStart is sent once per speech start rather than
            // once per block.
            if (detectFlag == 1 && lastDetectFlag == 0) {
                if (listener != null) {
                    listener.onStart();
                }
            }
            // -1 means no output was read. Flags 3 to 5 and any other value keep it, and the
            // listener then receives -1 as the size.
            int getDataSize = -1;
            if (detectFlag == 0) {
                getDataSize = jni.mfeGetCallbackData(this.buffer, this.buffer.length);
            } else if (detectFlag == 1) {
                getDataSize = jni.mfeGetCallbackData(this.buffer, this.buffer.length);
            } else if (detectFlag == 2) {
                getDataSize = jni.mfeGetCallbackData(this.buffer, this.buffer.length);
            } else if (detectFlag == 3) {
                if (debug) {
                    Log2.info("VoiceProcessEngine", "long time quiet");
                }
            } else if (detectFlag == 4) {
                if (debug) {
                    Log2.info("VoiceProcessEngine", "voice is short");
                }
            } else if (detectFlag == 5) {
                if (debug) {
                    Log2.info("VoiceProcessEngine", "voice is too long");
                }
            }

            if (debug) {
                Log2.verbose("VoiceProcessEngine",
                        (new StringBuilder("mfeSend:")).append(size << 1).append("|detectFlag:")
                                .append(detectFlag).append("|mfeGet:").append(getDataSize)
                                .append("|process time:").append(System.currentTimeMillis() - time)
                                .toString());
            }
            if (listener != null) {
                listener.onDetect(detectFlag, lastDetectFlag, this.buffer, getDataSize);
            }

            // Any flag above 1 ends the session through cancel, which clears recognizing so later
            // blocks are dropped.
            if (detectFlag > 1) {
                cancel();
            }
            // Stored after the listener call, so onDetect receives the earlier flag as
            // lastDetectFlag.
            lastDetectFlag = detectFlag;
        }
    }

    /**
     * If the recorder stops while still recognizing, a session at flag 1 is flushed with an empty
     * send, a final detect and a final read. A session at flag 0 is reported as flag 3 with no
     * data. Either way, the recorder is dropped and the engine released.
     */
    public final void onStop(VoiceRecorder recorder1) {
        if (recorder == recorder1) {
            // 外部录音停止
            if (recognizing) {
                if (lastDetectFlag == 1) {
                    jni.mfeSendData(null, 0);
                    int detectFlag = jni.mfeDetect();
                    int getDataSize = jni.mfeGetCallbackData(buffer, buffer.length);

                    if (debug) {
                        Log2.info("VoiceProcessEngine", "speak finish,detect flag:" + detectFlag
                                + "|mfeget data size:" + getDataSize);
                    }
                    if (listener != null) {
                        listener.onDetect(detectFlag, lastDetectFlag, this.buffer, getDataSize);
                    }
                } else if (lastDetectFlag == 0) {
                    if (listener != null) {
                        // No speech was detected, so flag 3 is reported with size 0 without asking
                        // the engine.
                        listener.onDetect(3, lastDetectFlag, buffer, 0);
                    }
                    if (debug) {
                        Log2.info("VoiceProcessEngine", "speak finish,detect flag:" + 3
                                + "|mfeget data size:" + 0);
                    }
                }
            }
            recorder = null;
            releaseEngine();
        }
    }

    public final void onRecordTime(VoiceRecorder recorder1, long time) {
        if (recorder == recorder1 && recognizing && listener != null) {
            listener.onTimeUpdate(time);
        }
    }

    /**
     * Releases the engine first, then passes the error code on as a handler message, then drops
     * the recorder.
     */
    public final void onError(int error) {
        releaseEngine();
        listener.onMessage(error);
        recorder = null;
    }

    /**
     * synchronized, so two callers cannot both see engineReady as true and tear the engine down
     * twice.
     */
    private synchronized void releaseEngine() {
        if (engineReady) {
            {
                jni.mfeStop();
                jni.mfeClose();
                jni.mfeExit();
            }
            engineReady = false;
        }
    }

    /**
     * Releases any ready engine, copies mode and timeouts from config, then creates and starts a
     * new recorder. The engine itself is only set up later, by onBeforeStart.
     */
    final void start(Context context, RecognitionConfig config) {
        if(parameters.isSupportPerformance()){
            TimeLogger.start("totalTime");
        }
        if (engineReady) {
            releaseEngine();
        }
        recognizing = true;
        mode = config.startMode;
        speechTimeout = config.speechTimeout;
        vadTimeout = config.vadTimeout;
        timeoutMs = config.timeoutMs;

        recorder = new VoiceRecorder(context, this, config);
        recorder.startRecording();
    }

    /**
     * cancel clears recognizing before stopping with true, so blocks still in flight are dropped.
     * stop leaves recognizing set and passes false, so onStop can still flush the final detect
     * result.
     */
    final void cancel() {
        recognizing = false;
        if (recorder != null) {
            recorder.stopRecording(true);
        }
    }

    final void stop() {
        if (recorder != null) {
            recorder.stopRecording(false);
        }
    }

    /**
     * Bridges engine events to the VoiceRecognitionClient: each event becomes a message on
     * client.handler, and audio bytes go to client.feedAudio.
     */
    static class EngineListener {

        public void onDetect(int detectFlag, int lastDetectFlag, byte[] data, int size) {
            // 回传音频数据到loop
            if (client.listener != null) {
                // The engine buffer is reused, so the first size bytes are copied out. For a size
                // of 0 or -1, b stays null.
                byte[] b = null;
                int l = size;
                if (l > 0) {
                    b = new byte[l];
                    System.arraycopy(data, 0, b, 0, l);
                }
                int status = 1;
                // bspEnd is true for flag 2 or 5, or for flag 3 once speaking is set. bspStart is
                // true only on a change from 1 to 0.
                boolean bspEnd = (detectFlag == 2 || detectFlag == 5 || (speaking && detectFlag == 3));
                boolean bspStart = (detectFlag == 0 && lastDetectFlag == 1);

                // Messages go out only when the flag changes, and status 1 means no message is
                // sent.
                if (detectFlag != lastDetectFlag) {
                    switch (detectFlag) {
                        case 0:
                            status = 1;
                            break;
                        case 1:
                            speaking = true;
                            status = 2;
                            break;
                        case 2:
                            status = 4;
                            break;
                        // Flag 3 before any speech sends its own code. Once speaking is set, it
                        // falls through to case 5 and sends the same code as flags 2 and 5.
                        case 3:
                            if (!speaking) {
                                status = 131074;
                                break;
                            }
                        case 5:
                            status = 4;
                            break;
                        case 4:
                            status = 131075;
                            break;
                    }
                    if (status != 1) {
                        client.handler.obtainMessage(status, b).sendToTarget();
                    }
                }

                // Bytes are fed whenever there are any. A null feed also goes out for a flag 1
                // block with no output in start mode 0 when the previous call had output.
                // Otherwise, a null feed is sent only to signal start or end.
                if(l > 0
                        || (detectFlag == 1 && l == 0 && client.ready && client.config.startMode == 0)){
                    client.feedAudio(b, bspStart, bspEnd);
                }
                else if(bspEnd || bspStart) {
                    client.feedAudio(null, bspStart, bspEnd);
                }
                // Records whether this call carried output, for the next call's mode 0 check.
                client.ready = size > 0;

            }
        }

        public void onReady(boolean success) {
            if (success) {
                client.handler.obtainMessage(0).sendToTarget();
            } else {
                client.handler.obtainMessage(196609).sendToTarget();
            }
        }

        public void onTimeUpdate(long time) {
            client.startTime = time;
            client.handler.obtainMessage(3)
                    .sendToTarget();
        }

        public void onMessage(int what) {
            client.handler.obtainMessage(what).sendToTarget();
        }

        public void onStart() {
            client.handler.obtainMessage(2).sendToTarget();
        }

        public void reset() {
            speaking = false;
        }

        EngineListener(VoiceRecognitionClient client) {
            this.client = client;
            speaking = false;
        }

        final VoiceRecognitionClient client;
        /**
         * Set on the first change to flag 1 and kept until reset, which changes how a later flag 3
         * is reported.
         */
        private boolean speaking;

    }
}
