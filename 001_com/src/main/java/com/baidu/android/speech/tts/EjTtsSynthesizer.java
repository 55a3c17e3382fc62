/*
 * Runs text-to-speech on its own HandlerThread. speak posts the text as message 1. For each
 * message, the handler creates a native engine handle and applies the code page, volume, speed and
 * pitch fields. It then registers an input callback that hands over the text and an output
 * callback that forwards audio, synthesizes, and ends the handle. Setters only store values, so
 * they take effect when the next message is handled. Progress goes to the ProgressDispatcher given
 * to setCallback, which the callbacks read from the outer instance on each call.
 */
package com.baidu.android.speech.tts;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.baidu.android.speech.SpeechParameters;
import com.velvalia.ejtts.ByteBuffer;
import com.velvalia.ejtts.ITTSInputTextProc;
import com.velvalia.ejtts.ITTSOutputVoiceProc;
import com.velvalia.ejtts.LongInt;
import com.velvalia.ejtts.TTSEngine;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public final class EjTtsSynthesizer implements Synthesizer {
    /**
     * Supplies the whole utterance when the engine asks for input; offset records whether the text
     * was already delivered, so the engine sees one block and then a zero size.
     */
    final class InputTextCallback implements ITTSInputTextProc {
        private EjTtsSynthesizer outer;
        private int offset;
        private String text;

        public InputTextCallback(String text) {
            super();
            this.offset = 0;
            this.outer = EjTtsSynthesizer.this;
            this.text = text;
        }

        /**
         * Fills buffer.arrBytes and reports the byte count in iSize. It returns 0 in every case,
         * including after an encoding failure, which is sent to the listener as an error.
         */
        public final int callBackProc(ByteBuffer buffer, LongInt iSize) {
            if (EjTtsSynthesizer.DEBUG) {
                Log.d("EJTtsSynthesizer", new StringBuilder("InputText pText ").append(buffer).append(", piSize ").append(iSize).toString());
            }
            buffer.arrBytes = text.getBytes();
            try {
                byte[] data = text.getBytes("UTF-8");
                // The whole text is handed over on the first call; later calls report no more input.
                if(offset < data.length) {
                    iSize.nValue = data.length;
                    offset = data.length;
                } else {
                    iSize.nValue = 0L;
                }
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
                if(outer.callback != null)
                    outer.callback.dispatchError();
            }
            if (EjTtsSynthesizer.DEBUG) {
                Log.d("EJTtsSynthesizer", "InputText complete!");
            }

            return 0;
        }
    }

    /**
     * Forwards each block of synthesized audio to the dispatcher and treats a call with no audio
     * as the end of the utterance.
     */
    final class OutputVoiceCallback implements ITTSOutputVoiceProc {
        private EjTtsSynthesizer outer;

        OutputVoiceCallback() {
            super();
            this.outer = EjTtsSynthesizer.this;
        }

        public final int callBackProc(long iFormat, ByteBuffer pData, long iVoiceSize) {
            if (EjTtsSynthesizer.DEBUG) {
                Log.d("EJTtsSynthesizer", new StringBuilder("OutPut iOutputFormat ").append(iFormat).append(", pVoiceData ").append(pData).append(", iVoiceSize ").append(iVoiceSize).toString());
            }
            // A positive size carries audio, cast to int for the dispatcher; a size of zero or
            // below is reported as done.
            if(iVoiceSize > 0L) {
                if(outer.callback != null)
                    outer.callback.dispatchAudio(pData.arrBytes, (int)iVoiceSize);
            } else {
                if(outer.callback != null)
                    outer.callback.dispatchDone();
            }

            return 0;
        }
    }

    static final boolean DEBUG = SpeechParameters.getInstance().isDebugable();
    /**
     * Model paths are read on the synthesis thread when each message is handled, so setLanguage
     * changes apply to later utterances.
     */
    String chineseModelPath;
    ProgressDispatcher callback;
    private Context context;
    String englishModelPath;
    private Handler handler;
    /**
     * Pitch, speed and volume are stored already mapped to engine values by the setters and start
     * at 0.
     */
    int pitch;
    int speed;
    private HandlerThread synthThread;
    int volume;

    /**
     * context is assigned before the model paths are resolved because resolveModelPath uses it.
     * The thread is started here so speak can post to its looper at once.
     */
    public EjTtsSynthesizer(Context context) {
        super();
        this.volume = 0;
        this.speed = 0;
        this.pitch = 0;
        this.context = context;
        chineseModelPath = resolveModelPath("libXiaoKun_Model_0507_16K_24_3500_standard_CNPackage.so");
        englishModelPath = resolveModelPath("libCameal_16K_24_standard_ENPackage.so");
        synthThread = new HandlerThread("TTS Synthesis thread", -19);
        synthThread.start();
        // Messages are handled one at a time on the synthesis thread, so utterances are
        // synthesized in the order speak posts them; any message other than 1 is ignored.
        handler = new Handler(synthThread.getLooper()) {
            public final void handleMessage(Message message) {
                switch(message.what) {
                default:
                    return;
                case 1: {
                    // Message 1 carries the text to synthesize.
                    String text = (String)message.obj;
                    LongInt idsp = new LongInt();
                    // A new handle is created into idsp for every utterance and released by
                    // jtTTSEnd below; return codes are only logged, so the sequence continues
                    // whatever each step returns.
                    int ret = TTSEngine.jtTTSInit(chineseModelPath, englishModelPath, null, idsp);
                    if(DEBUG) {
                        Log.d("EJTtsSynthesizer", new StringBuilder("TTSEngine.jtTTSInit ret ").append(ret)
                            .append(", chn ").append(chineseModelPath).append(", eng ").append(englishModelPath).toString());
                    }
                    // The code page is UTF-8, matching the bytes the input callback counts, and the
                    // text comes in through that callback.
                    ret = TTSEngine.jtTTSSetParam(idsp.nValue, TTSEngine.jtTTS_PARAM_CODEPAGE, TTSEngine.jtTTS_CODEPAGE_UTF8);
                    if(DEBUG) {
                        Log.d("EJTtsSynthesizer", new StringBuilder("TTSEngine.jtTTSSetParam jtTTS_PARAM_CODEPAGE ret ").append(ret).toString());
                    }
                    ret = TTSEngine.jtTTSSetParam(idsp.nValue, TTSEngine.jtTTS_PARAM_VOLUME, volume);
                    if(DEBUG) {
                        Log.d("EJTtsSynthesizer", new StringBuilder("TTSEngine.jtTTSSetParam jtTTS_PARAM_VOLUME ret ").append(ret).toString());
                    }
                    ret = TTSEngine.jtTTSSetParam(idsp.nValue, TTSEngine.jtTTS_PARAM_SPEED, speed);
                    if(DEBUG) {
                        Log.d("EJTtsSynthesizer", new StringBuilder("TTSEngine.jtTTSSetParam jtTTS_PARAM_SPEED ret ").append(ret).toString());
                    }
                    ret = TTSEngine.jtTTSSetParam(idsp.nValue, TTSEngine.jtTTS_PARAM_PITCH, pitch);
                    if(DEBUG) {
                        Log.d("EJTtsSynthesizer", new StringBuilder("TTSEngine.jtTTSSetParam jtTTS_PARAM_PITCH ret ").append(ret).toString());
                    }
                    ret = TTSEngine.jtTTSSetParam(idsp.nValue, TTSEngine.jtTTS_PARAM_INPUTTXT_MODE, TTSEngine.jtTTS_INPUT_TEXT_CALLBACK);
                    if(DEBUG) {
                        Log.d("EJTtsSynthesizer", new StringBuilder("TTSEngine.jtTTSSetParam jtTTS_PARAM_INPUTTXT_MODE ret ").append(ret).toString());
                    }
                    // A fresh pair of callbacks is made per utterance, so each input callback
                    // holds only its own text.
                    OutputVoiceCallback outputCallback = new OutputVoiceCallback();
                    ret = TTSEngine.jtTTSSetOutputVoiceCB(idsp.nValue, outputCallback);
                    if(DEBUG) {
                        Log.d("EJTtsSynthesizer", new StringBuilder("TTSEngine.jtTTSSetOutputVoiceCB ").append(ret).toString());
                    }
                    InputTextCallback inputCallback = new InputTextCallback(text);
                    ret = TTSEngine.jtTTSSetInputTextCB(idsp.nValue, inputCallback);
                    if(DEBUG) {
                        Log.d("EJTtsSynthesizer", new StringBuilder("TTSEngine.jtTTSSetInputTextCB ").append(ret).toString());
                    }
                    // Start is dispatched before jtTTSSynthesize, so listeners see it ahead of any
                    // audio or done event raised during synthesis.
                    if(callback != null) {
                        callback.dispatchStart(16000, 2, 1);
                    }
                    ret = TTSEngine.jtTTSSynthesize(idsp.nValue);
                    if(DEBUG) {
                        Log.d("EJTtsSynthesizer", new StringBuilder("TTSEngine.jtTTSSynthesize ").append(ret).toString());
                    }
                    // The handle is ended once synthesis returns, whatever its result.
                    TTSEngine.jtTTSEnd(idsp.nValue);
                    return;
                }
                }
            }
        }
        ;
    }

    /**
     * Any exception from the File check counts as the file not existing.
     */
    private static boolean fileExists(String path) {
        try {
            File f = new File(path);
            return f.exists() ? true : false;
        } catch(Exception ex) {
            return false;
        }
    }

    // Looks for the model in the app's lib directory, falling back to /system/lib/.
    private String resolveModelPath(String name) {
        // getDir gives the app's directory ending in app_tts; swapping that suffix for lib/ gives
        // the sibling lib directory, e.g. <data dir>/app_tts becomes <data dir>/lib/.
        String path = context.getDir("tts", 0).toString().replace("app_tts", "lib/");
        String modelPath = (new StringBuilder(path)).append(name).toString();
        if(fileExists(modelPath))
            return modelPath;
        else
            return (new StringBuilder("/system/lib/")).append(name).toString();
    }

    public final void setCallback(ProgressDispatcher callback) {
        this.callback = callback;
    }

    /**
     * Shifts the value by 100 so that 100 maps to 0, then clamps to -32768..32767 (0xffff8000 is
     * -32768 as an int). For example, 150 gives 50 and 40000 gives 32767.
     */
    public final void setPitch(float pitch) {
        this.pitch = (int)(pitch - 100F);
        if(this.pitch < 0xffff8000) {
            this.pitch = 0xffff8000;
            return;
        }
        if(this.pitch > 32767) {
            this.pitch = 32767;
            return;
        } else {
            return;
        }
    }

    /**
     * Same mapping as setPitch: 80 gives -20, and anything above 32867 is capped at 32767.
     */
    public final void setSpeed(float speed) {
        this.speed = (int)(speed - 100F);
        if(this.speed < 0xffff8000) {
            this.speed = 0xffff8000;
            return;
        }
        if(this.speed > 32767) {
            this.speed = 32767;
            return;
        } else {
            return;
        }
    }

    /**
     * Only the ISO3 language decides the result: Chinese or English replaces the matching path.
     * With a path, the file must exist; with null, the default file name is resolved again. Any
     * other language, or a missing file, returns false and leaves both paths as they were.
     */
    public final boolean setLanguage(Locale locale, String modelPath) {
        boolean result = false;
        String lang = locale.getISO3Language();
        locale.getISO3Country();
        locale.getVariant();
        if(lang != null) {
            if(modelPath != null) {
                File f = new File(modelPath);
                if(f.exists()) {
                    if(lang.equals(Locale.CHINESE.getISO3Language())) {
                        chineseModelPath = modelPath;
                        result = true;
                    } else if(lang.equals(Locale.ENGLISH.getISO3Language())) {
                        englishModelPath = modelPath;
                        result = true;
                    }
                }
            } else if(lang.equals(Locale.CHINESE.getISO3Language())) {
                chineseModelPath = resolveModelPath("libXiaoKun_Model_0507_16K_24_3500_standard_CNPackage.so");
                result = true;
            } else if(lang.equals(Locale.ENGLISH.getISO3Language())) {
                englishModelPath = resolveModelPath("libCameal_16K_24_standard_ENPackage.so");
                result = true;
            }
        }

        return result;
    }

    // Maps a volume of 0..1 onto the engine's -32767..32767 range.
    public final void setVolume(float volume) {
        // Clamps first; e.g. 0 gives -32767, 0.5 gives 0, and 0.75 gives 16383 because the cast
        // truncates 16383.5.
        if(volume < 0.0F) {
            volume = 0.0F;
        } else
        if(volume > 1.0F) {
            volume = 1.0F;
        }
        this.volume = (int)((volume - 0.5F) * 2.0F * 32767F);
    }

    /**
     * Drops pending speak messages and quits the looper, the latter only on SDK level 5 or later.
     * A message already being handled runs to its end, and a null handler makes later speak calls
     * do nothing.
     */
    public final void shutdown() {
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(Build.VERSION.SDK_INT >= 5) {
            if(synthThread != null) {
                synthThread.quit();
                synthThread = null;
            }
        }
    }

    /**
     * Posts message 1 and returns at once, since synthesis runs on the thread; does nothing after
     * shutdown.
     */
    public final void speak(String text) {
        if(handler != null) {
            handler.obtainMessage(1, text).sendToTarget();
        }
    }
}
