/*
 * Runs one speech recognition session at a time through a static singleton. start validates its
 * inputs, builds a DataPoster recognizer bound to a main-looper Handler, and starts the
 * MfeRecognitionEngine either at once or after a start sound finishes. Handler messages are sorted
 * by StatusCodeUtil category into listener events, progress codes or client status codes, which go
 * to handleStatus. handleStatus moves recognitionStatus between 0 and 5 and notifies the listener.
 * On completion or teardown it abandons audio focus and calls reset, which returns the client to
 * status 0 so start can run again.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.common.log.Log2;
import com.baidu.android.util.net.NetworkUtil;
import com.baidu.android.util.status.StatusCodeUtil;
import com.baidu.android.speech.SpeechConstants;
import com.baidu.android.speech.SpeechParameters;
import com.baidu.voicerecognition.android.client.AudioFocusManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class VoiceRecognitionClient {
    private static final boolean DEBUG = SpeechParameters.getInstance().isDebugable();
    private static VoiceRecognitionClient instance;
    RecognitionConfig config;
    /**
     * This is 0 after reset, 1 once the recognizer reports 65537, and 2 after 65538 or when
     * releaseRecognizer closes an open link.
     */
    int connectState = 0;
    private Context context;
    Handler handler;
    RecognitionListener2 listener;
    private MediaPlayer startPlayer = null;
    private MediaPlayer endPlayer = null;
    private MfeRecognitionEngine engine;
    boolean ready = true;
    /**
     * This is handed to the engine in start, and reset clears its state between sessions.
     */
    private MfeRecognitionEngine.EngineListener engineListener = new MfeRecognitionEngine.EngineListener(this);
    /**
     * This stays -1 until a status 10 result records the recognizer's type, and reset does not
     * clear it.
     */
    private int lastResultCode = -1;
    /**
     * The constructor and reset set this to 0, the only value start accepts. handleStatus then
     * moves it to 1 (status 6, start sound playing), 2, 3, 4, or 5 (status 8, end sound playing).
     */
    private int recognitionStatus;
    SpeechEngine recognizer;
    SpeechParameters settings;
    /**
     * Only reset assigns this here; status 3 and getCurrentDBLevelMeter hand it out.
     */
    long startTime;

    /**
     * onStatus gets the codes handleStatus processes plus 11 for raw byte-array payloads. onEvent
     * gets codes of the 65536 category, and onProgress gets a category and code just before the
     * session is torn down.
     */
    public abstract interface RecognitionListener2 {
        public abstract void onEvent(int paramInt, Object paramObject);

        public abstract void onProgress(int paramInt1, int paramInt2);

        public abstract void onStatus(int paramInt, Object paramObject);
    }

    private VoiceRecognitionClient(Context paramContext) {
        context = paramContext;
        settings = SpeechParameters.getInstance(paramContext);
        // The handler is bound to the main looper, so handleMessage runs on the main thread
        // whatever thread posts the message.
        handler = new Handler(paramContext.getMainLooper()) {
            public final void handleMessage(Message message) {
                // Messages that arrive after reset has cleared the listener are dropped.
                if (listener != null) {
                    int what = message.what;
                    // A negative code is reported as progress in category 393216, and status 65535
                    // then tears the session down.
                    if (what < 0) {
                        if (393216 == 3)
                            connectState = 3;
                        listener.onProgress(393216, what);
                        handleStatus(65535);
                        return;
                    }

                    // Byte-array payloads for codes 1, 2, 4, 131074 and 131075 are forwarded raw
                    // as status 11, before the category switch handles the code itself.
                    if ((listener != null) && (message.obj != null)
                            && ((message.obj instanceof byte[]))) {
                        if ((what == 2) || (what == 4) || (what == 1)
                                || (what == 131075) || (what == 131074))
                            listener.onStatus(11, message.obj);
                    }

                    int category = StatusCodeUtil.getCategory(what);
                    switch (category) {
                        case 0:
                            handleStatus(what);
                            return;
                        case 65536:
                            // Only messages whose obj is the current recognizer are handled, so
                            // anything from a replaced or released DataPoster is ignored.
                            if (recognizer == message.obj) {
                                Bundle data = message.getData();
                                if (what == 65537) {
                                    connectState = 1;
                                    listener.onEvent(what, null);
                                    return;
                                }
                                // When the link closes, its state is recorded first; status 5 then
                                // reads the recognizer's session data before reset.
                                if (what == 65538) {
                                    connectState = 2;
                                    listener.onEvent(what, null);
                                    handleStatus(5);
                                    return;
                                }
                                // Status 10 reads the recognizer's extra fields.
                                if (what == 65539) {
                                    handleStatus(10);
                                    return;
                                }
                                // Other codes in this category reach the listener only when
                                // network debugging is on and a Bundle is attached.
                                if (settings.isSupportNetworkDebug()) {
                                    if (data != null)
                                        listener.onEvent(what, data);
                                }
                                break;
                            }
                            break;
                        case 131072:
                        case 196608:
                        case 262144:
                        case 327680:
                            if (category == 3)
                                connectState = 3;
                            // These categories are passed on with the raw code, and then status
                            // 65535 abandons focus and resets.
                            listener.onProgress(category, what);
                            handleStatus(65535);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        this.engine = new MfeRecognitionEngine(this.context);
        this.recognitionStatus = 0;
    }

    /**
     * releaseRecognizer may still call the listener, so it must run before listener is cleared.
     * Afterwards status 0 lets start accept a new session.
     */
    private void reset() {
        releaseRecognizer();
        engine.cancel();
        engineListener.reset();
        listener = null;
        config = null;
        startTime = 0L;
        connectState = 0;
        recognitionStatus = 0;
        if (lastResultCode >= 0) {
            int lastCode = lastResultCode;
        }
    }

    /**
     * Applies one client status code: it updates recognitionStatus, picks a payload and notifies
     * the listener. For code 4 with an end sound it loops once more as code 8. Example: 4 sets
     * status 4 and reports it, then the loop runs 8, setting status 5 and reporting 8. When
     * playback ends, message 9 is posted, and status 9 moves only 5 back to 4.
     */
    private void handleStatus(int paramInt) {
        while (true) {
            // the listener is taken before a reset can clear it
            RecognitionListener2 localRecognitionListener = this.listener;
            Object localObject1 = null;
            switch (paramInt) {
                case 0:
                case 1:
                    if (settings.isSupportPerformance())
                        TimeLogger.stop("asyncStart");
                    recognitionStatus = 2;
                    break;
                case 2:
                    recognitionStatus = 3;
                    break;
                case 3:
                    localObject1 = Long.valueOf(startTime);
                    recognitionStatus = 3;
                    break;
                case 4:
                    if (settings.isSupportPerformance()) {
                        try {
                            TimeLogger.dump();
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                    }
                    recognitionStatus = 4;
                    break;
                case 6:
                    recognitionStatus = 1;
                    break;
                case 7:
                    // This moves status 1 to 2 and leaves any other status as it is.
                    if (recognitionStatus != 1)
                        break;
                    recognitionStatus = 2;
                    break;
                case 8:
                    recognitionStatus = 5;
                    break;
                case 5:
                    AudioFocusManager.getInstance(this.context).abandonFocus();

                    // The payload is the first recorded data item, or null when the session holds
                    // none.
                    RecordData localRecordData = this.recognizer.getSession();
                    ArrayList localArrayList2 = localRecordData.data;
                    String str = localRecordData.corpusNo;
                    if (localArrayList2.size() > 0)
                        localObject1 = localArrayList2.get(0);

                    // This reads config, so it must stay above reset(), which nulls it.
                    if (SettingsStore.getBoolean2(this.context, SpeechConstants.KEY_UPLOAD_STATISTICS, false)) {
                        StatisticUploader.getInstance().setProduct(this.config.productId);
                        StatisticUploader.getInstance().setUserDataUrl(this.config.model);
                        StatisticUploader.getInstance().uploadIfDue(this.context);
                    }
                    reset();
                    break;
                case 9:
                    if (recognitionStatus != 5)
                        break;
                    recognitionStatus = 4;
                    break;
                case 10:
                    // Null or empty fields end the call without notifying the listener.
                    List localList = this.recognizer.getExtraFields();
                    if (localList == null)
                        return;
                    if (localList.size() <= 0) {
                        return;
                    }
                    localObject1 = localList;
                    if (DEBUG) {
                        StringBuilder localStringBuilder = new StringBuilder().append("result");
                        Log2.i("VoiceRecognitionClient", localStringBuilder.append(localList.toString()).toString());
                    }
                    this.lastResultCode = this.recognizer.getType();
                    if (settings.isSupportPerformance())
                        TimeLogger.stop("asyncStart");
                    recognitionStatus = 2;
                    break;
                // Both teardown codes abandon audio focus and reset, and the listener captured
                // above still receives the code.
                case 65535:
                    AudioFocusManager.getInstance(this.context).abandonFocus();
                    reset();
                    break;
                case 61440:
                    AudioFocusManager.getInstance(this.context).abandonFocus();
                    reset();
                    break;
                default:
                    if (DEBUG)
                        Log2.e("VoiceRecognitionClient", "unhandled client status");
                    break;
            }
            if (localRecognitionListener != null)
                localRecognitionListener.onStatus(paramInt, localObject1);
            // Only code 4 with a config and end sound enabled continues the loop. Codes 5, 65535
            // and 61440 have already nulled config through reset, so they always return here.
            if ((paramInt != 4) || (config == null) || (!config.endSoundEnabled))
                return;
            // play the end sound, then report status 8
            endPlayer = MediaPlayer.create(context, config.endSoundRes);
            endPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public final void onCompletion(MediaPlayer mp) {
                    // A completion from a player that has since been replaced is only stopped and
                    // released.
                    if (mp == endPlayer) {
                        // Status 5 means no teardown ran during playback, so message 9 can return
                        // it to 4.
                        if ((handler != null) && (recognitionStatus == 5))
                            handler.obtainMessage(9).sendToTarget();
                        endPlayer = null;
                    }
                    mp.stop();
                    mp.release();
                }
            });
            endPlayer.start();
            paramInt = 8;
        }
    }

    /**
     * The first call creates the singleton, and every call then swaps in the application context
     * of its argument. The Handler, engine and settings keep what the first call's context gave
     * them.
     */
    public static VoiceRecognitionClient getInstance(Context paramContext) {
        if (instance == null)
            instance = new VoiceRecognitionClient(paramContext);
        if ((paramContext == null) && (DEBUG))
            Log2.e("VoiceRecognitionClient",
                    "context == null !!!!!!!!!!!!!!!!!!!!!!!");
        instance.context = paramContext.getApplicationContext();
        return instance;
    }

    /**
     * This tears down any session with code 61440, then drops the singleton so the next
     * getInstance builds a new client.
     */
    public static void release() {
        if (instance != null) {
            instance.handleStatus(61440);
            instance.context = null;
            instance = null;
        }
    }

    /**
     * Returns 5 without a context, 2 for a null listener or config, 4 while recognitionStatus is
     * not 0, 1 without network, and 0 once started. The checks run in that order, so a busy client
     * that is offline returns 4. The caller's config is stored and modified through endMode and
     * dataFileName.
     */
    public final int start(RecognitionListener2 listener, RecognitionConfig config) {
        final VoiceRecognitionClient client = this;
        if (client.settings.isSupportPerformance()) {
            TimeLogger.clear();
            TimeLogger.start("asyncStart");
            TimeLogger.start("syncStart");
        }
        if (client.context == null) {
            return 5;
        }
        if ((listener == null) || (config == null)) {
            return 2;
        }
        if (client.recognitionStatus != 0) {
            return 4;
        }
        if (!NetworkUtil.isNetworkAvailable(client.context)) {
            return 1;
        }
        // handleStatus reads productId, model and the end-sound fields from config.
        client.config = config;
        if (client.config.endMode == -1)
            client.config.endMode = client.config.startMode;
        client.listener = listener;
        if (client.settings.isDebugable())
            config.dataFileName = new SimpleDateFormat("MM_dd_HH_mm_ss")
                    .format(new Date());
        client.engine.setListener(client.engineListener);
        if (client.settings.isSupportPerformance())
            TimeLogger.start("newDataPoster");
        // A new recognizer is built for each session. handleMessage accepts 65536-category
        // messages only when their obj is this instance.
        client.recognizer = new DataPoster(client.context, config);
        client.recognizer.setHandler(client.handler);
        if (client.settings.isSupportPerformance())
            TimeLogger.stop("newDataPoster");

        // With a session tag, only the recognizer is reset: no sound, no engine start, no status
        // change and no focus request, so recognitionStatus stays 0.
        if (!TextUtils.isEmpty(config.sessionTag)) {
            client.recognizer.reset();
            return 0;
        }
        // The engine start waits for the completion callback, and status 6 sets recognitionStatus
        // to 1 meanwhile.
        if (config.startSoundEnabled) {
            client.startPlayer = MediaPlayer.create(client.context, config.startSoundRes);
            client.startPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            if (startPlayer == mp) {
                                // If the session was cancelled during playback, status is no
                                // longer 1 and the engine is not started.
                                if ((engine != null)
                                        && (recognitionStatus == 1)) {
                                    engine.start(context,
                                            client.config);
                                    // Message 7 then moves status 1 to 2.
                                    handler.obtainMessage(7).sendToTarget();
                                } else {
                                    if (DEBUG) {
                                        Log2.e("VoiceRecognitionClient",
                                                "mRecognitionStatus = "
                                                        + recognitionStatus
                                                        + "net:" + connectState);
                                    }
                                }
                                startPlayer = null;
                            }
                            mp.stop();
                            mp.release();
                        }
                    });
            client.startPlayer.start();
            client.handleStatus(6);
        } else if (client.engine != null) {
            if (client.settings.isSupportPerformance())
                TimeLogger.start("VRengineStart");
            client.engine.start(client.context, config);
            if (client.settings.isSupportPerformance())
                TimeLogger.stop("VRengineStart");
            // This is set directly, without notifying the listener, unlike the start-sound path.
            client.recognitionStatus = 2;
        } else {
            if (DEBUG) {
                Log2.e("VoiceRecognitionClient", "engine == null");
            }
        }
        if (client.settings.isSupportPerformance()) {
            TimeLogger.stop("syncStart");
        }
        AudioFocusManager.getInstance(client.context)
                .requestFocus();
        return 0;
    }


    /**
     * Acts only while status is 2 or 3; during the start sound (1) or after finishing it does
     * nothing.
     */
    public final void stop() {
        if (((this.recognitionStatus == 2) || (this.recognitionStatus == 3))
                && (this.engine != null)) {
            this.engine.stop();
        }
    }

    /**
     * Same teardown as release(), but the singleton and its context are kept.
     */
    public final void cancel() {
        handleStatus(61440);
    }

    /** The latest level the recorder measured, as status 3 reports it. */
    public final long getCurrentDBLevelMeter() {
        // reset sets this back to 0 at every teardown.
        return startTime;
    }

    /**
     * Shares a lock with feedAudio, so audio cannot reach a recognizer while it is being finished
     * and dropped. An open link (connectState 1) is reported closed by calling the listener's
     * onEvent with 65538 directly.
     */
    private synchronized void releaseRecognizer() {
        if (this.recognizer != null) {
            this.recognizer.finish();
            if (this.connectState == 1) {
                this.connectState = 2;
                this.listener.onEvent(65538, null);
            }
            this.recognizer = null;
        }
    }

    /**
     * Once reset has nulled the recognizer, late audio is dropped without notice.
     */
    final synchronized void feedAudio(byte[] paramArrayOfByte, boolean paramBoolean1, boolean paramBoolean2) {
        if (this.recognizer != null) {
            this.recognizer.processAudio(paramArrayOfByte, paramBoolean1, paramBoolean2);
        }
    }
}
