/*
 * Exposes speech recognition through one shared SpeechRecognizer, whose calls all go straight to a
 * SpeechEngine built from the first Context supplied. It also defines the string keys, mode and
 * sample-rate codes, and error codes that callers pass or receive. A listener is set with
 * setRecognitionListener, and startListening, stopListening, cancel and destroy then forward to
 * the engine.
 */
package com.baidu.android.speech;

import android.content.Context;
import android.os.Bundle;

public class SpeechRecognizer {
    public final static String EXTRA_RESULTS_RECOGNITION = "results_recognition";
    public final static String EXTRA_CONFIDENCE_SCORES = "confidence_scores";

    /** 语音识别输入的采样率 */
    public final static String EXTRA_SOUND_SAMPLE_RATE = "sound_sample_rate";

    /** 语音识别录音最小时长    */
    public final static String EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS = "speech_input_minium_length_millis";
    /** 语音识别静音完整结束识别时间  */
    public final static String EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS = "speech_input_complete_silence_length_millis";
    /** 语音识别静音尝试结束识别时间  */
    public final static String EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS = "speech_input_possibly_complete_silence_length_millis";

    public class SpeechMode {
        /** 进行语音识别    */
        public final static int VOICE_TO_TEXT = 1;
        /** 进行语音命令识别*/
        public final static int VOICE_TO_COMMAND = 2;
    }

    public class SampleRate {
        /** 8k的采样率 */
        public final static int RATE8K = 1;
        /** 16k的采样率 */
        public final static int RATE16K = 2;
    }

    /**
     * Set on the first getInstance call and kept for the life of the process.
     */
    private static SpeechRecognizer instance;

    public final static String EXTRA_PROMPT_SOUND_BEGINNING_OF_SPEECH = "prompt_sound_beginning_of_speech";
    public final static String EXTRA_PROMPT_SOUND_END_OF_SPEECH = "prompt_sound_end_of_speech";
    public final static String EXTRA_TEXT_COMMAND = "text_command";

    /**
     * 错误类型: 网络接入超时
     */
    public static final int ERROR_NETWORK_TIMEOUT = 1;
    /**
     * 错误类型: 网络错误
     */
    public static final int ERROR_NETWORK = 2;
    /**
     * 错误类型: 录音设备出错
     */
    public static final int ERROR_AUDIO = 3;
    /**
     * 错误类型: 服务器端错误
     */
    public static final int ERROR_SERVER = 4;
    /**
     * 错误类型: 本地处理错误
     */
    public static final int ERROR_CLIENT = 5;

    /**
     * 错误类型: 语音输入超时
     */
    public static final int ERROR_SPEECH_TIMEOUT = 6;
    /**
     * 错误类型: 识别结果不匹配
     */
    public static final int ERROR_NO_MATCH = 7;

    private SpeechEngine engine;
    /**
     * 获取实例.
     * @param ctx android context
     */
    public static SpeechRecognizer getInstance(Context ctx) {
        // Once the instance exists, later calls return it and ignore the Context they pass.
        if(null == instance) {
            instance = new SpeechRecognizer(ctx);
        }
        return instance;
    }

    /**
     * @param ctx
     */
    private SpeechRecognizer(Context ctx) {
        // The engine is the only state; every public method below forwards to it with no checks of
        // its own.
        engine = new SpeechEngine(ctx);
    }

    public static final String EXTRA_START_MODE = "start_mode";

    public void setRecognitionListener(RecognitionListener listener) {
        engine.setListener(listener);
    }

    /**
     * 开始语音识别
     * @param mode {@link SpeechMode}
     * @param mSpeechConf 参数配置
     */
    public void startListening(int mode, Bundle mSpeechConf) {
        // Passes mode and the bundle unchanged to engine.start.
        engine.start(mode, mSpeechConf);
    }

    /**
     * 结束录音
     */
    public void stopListening() {
        engine.stop();
    }

    /**
     * 取消语音识别
     */
    public void cancel() {
        engine.cancel();
    }

    /**
     * The instance field still refers to this object afterwards, so getInstance keeps returning
     * it.
     */
    public void destroy() {
        engine.destroy();
    }

}
