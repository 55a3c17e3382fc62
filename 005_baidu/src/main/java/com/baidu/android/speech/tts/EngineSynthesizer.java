/*
 * Drives the native TTSEngine to turn one string into 16 kHz, 16-bit mono audio and pushes each
 * chunk to a SynthesisCallbackRelay. Setters only store mapped values and model paths, and nothing
 * reaches the engine until synthesize. That call creates a fresh engine handle, applies every
 * stored setting, registers the two inner callbacks and then runs while the engine pulls text and
 * pushes audio. cancel only raises a volatile flag, which the output callback checks on its next
 * invocation.
 */
package com.baidu.android.speech.tts;

import android.content.Context;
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

public final class EngineSynthesizer implements SynthesisEngine {

  /**
   * Read once when the class loads, so a later change to the debug setting has no effect on
   * logging here.
   */
  private static final boolean debugEnabled = SpeechParameters.getInstance().isDebugable();
  private Context context;
  /**
   * Paths to the Chinese and English model files. Both are passed to every engine init and can be
   * replaced by setLanguagePackage.
   */
  private String chnModelPath;
  private String engModelPath;
  /**
   * Volatile so that a cancel issued from another thread is seen by the output callback while
   * synthesis runs.
   */
  private volatile boolean cancelled;
  private SynthesisCallbackRelay audioCallback;
  private int volume = 0;
  private int speechRate = 0;
  private int pitch = 0;

  public EngineSynthesizer(Context context) {
    this.context = context;
    
    this.chnModelPath = resolveModelPath("libXiaoKun_Model_0507_16K_24_3500_standard_CNPackage.so");
    this.engModelPath = resolveModelPath("libCameal_16K_24_standard_ENPackage.so");
  }
  
  @Override
  public final void setVolume(float volume) {
    if (volume < 0) volume = 0;
    else if (volume > 1) volume = 1;
    // Maps the clamped range [0, 1] linearly onto [-32767, 32767]: 0 gives -32767, 0.5 gives 0 and
    // 1 gives 32767.
    this.volume = (int)(((volume - 0.5f) * 2f) * 32767f);
  }

  @Override
  public final void setSpeechRate(float rate) { 
    // Shifts by 100, so a rate of 100 becomes 0 and 150 becomes 50, then clamps the result to the
    // signed 16-bit range.
    this.speechRate = (int) (rate - 100);
    if (this.speechRate < -32768) 
      this.speechRate = -32768;
    else if (this.speechRate > 32767)
      this.speechRate = 32767;
  }

  @Override
  public final void setPitch(float pitch) {
    // Same mapping as the speech rate: a pitch of 100 becomes 0, and the result is clamped to the
    // signed 16-bit range.
    this.pitch = (int) (pitch - 100);
    if (this.pitch < -32768) 
      this.pitch = -32768;
    else if (this.pitch > 32767)
      this.pitch = 32767;
  }

  @Override
  public final boolean setLanguagePackage(Locale locale, String filePath) {
    String language = locale.getISO3Language();
    String country = locale.getISO3Country();
    String variant = locale.getVariant();

    // Only Chinese and English are matched. Any other language, or a given path that does not
    // exist, leaves both paths unchanged and returns false. With a null path, the default model
    // for that language is resolved again.
    if (language != null) {
      if (filePath != null) {
        File dir = new File(filePath);
        if (dir.exists()) {
          if (language.equals(Locale.CHINESE.getISO3Language())) {
            this.chnModelPath = filePath;
            return true;
          } else if (language.equals(Locale.ENGLISH.getISO3Language())) {
            this.engModelPath = filePath;
            return true;
          }
        }
      } else {
        if (language.equals(Locale.CHINESE.getISO3Language())) {
          this.chnModelPath = resolveModelPath("libXiaoKun_Model_0507_16K_24_3500_standard_CNPackage.so");
          return true;
        } else if (language.equals(Locale.ENGLISH.getISO3Language())) {
          this.engModelPath = resolveModelPath("libCameal_16K_24_standard_ENPackage.so");
          return true;
        }
      }
    }

    return false;
  }

  @Override
  public final void setAudioCallback(SynthesisCallbackRelay cb) {
    this.audioCallback = cb;
  }

  @Override
  public final void synthesize(String text) {
    // jtTTSInit fills longInt with the engine handle. Every later engine call here passes
    // longInt.nValue, so init must come first and jtTTSEnd last.
    LongInt longInt = new LongInt();
    int ret;

    // init
    ret = TTSEngine.jtTTSInit(this.chnModelPath, this.engModelPath, null, longInt);
    if (debugEnabled) Log.d("EJTtsSynthesizer", 
        "TTSEngine.jtTTSInit ret " + ret + ", chn " + this.chnModelPath + ", eng " + this.engModelPath);

    // set params
    // UTF-8 code page
    long codePage = TTSEngine.jtTTS_CODEPAGE_UTF8;
    ret = TTSEngine.jtTTSSetParam(longInt.nValue, TTSEngine.jtTTS_PARAM_CODEPAGE, codePage);
    if (debugEnabled) Log.d("EJTtsSynthesizer",
        "TTSEngine.jtTTSSetParam jtTTS_PARAM_CODEPAGE ret " + ret);
    
    // Volume, speed and pitch are read from the fields on every call, so setter changes take
    // effect at the next synthesize.
    ret = TTSEngine.jtTTSSetParam(longInt.nValue, TTSEngine.jtTTS_PARAM_VOLUME,
        this.volume);
    if (debugEnabled) Log.d("EJTtsSynthesizer",
        "TTSEngine.jtTTSSetParam jtTTS_PARAM_VOLUME ret " + ret);
    
    ret = TTSEngine.jtTTSSetParam(longInt.nValue, TTSEngine.jtTTS_PARAM_SPEED,
        this.speechRate);
    if (debugEnabled) Log.d("EJTtsSynthesizer",
        "TTSEngine.jtTTSSetParam jtTTS_PARAM_SPEED ret " + ret);
    
    ret = TTSEngine.jtTTSSetParam(longInt.nValue, TTSEngine.jtTTS_PARAM_PITCH,
        this.pitch);
    if (debugEnabled) Log.d("EJTtsSynthesizer",
        "TTSEngine.jtTTSSetParam jtTTS_PARAM_PITCH ret " + ret);
    
    // Callback input mode makes the engine pull its text through the InputTextCallback registered
    // below.
    ret = TTSEngine.jtTTSSetParam(longInt.nValue, TTSEngine.jtTTS_PARAM_INPUTTXT_MODE, TTSEngine.jtTTS_INPUT_TEXT_CALLBACK);
    if (debugEnabled) Log.d("EJTtsSynthesizer",
        "TTSEngine.jtTTSSetParam jtTTS_PARAM_INPUTTXT_MODE ret " + ret);

    // set callback
    OutputVoiceCallback voiceCb = new OutputVoiceCallback(longInt.nValue);
    // The output callback keeps the handle so it can stop this same synthesis when cancelled.
    ret = TTSEngine.jtTTSSetOutputVoiceCB(longInt.nValue, voiceCb);
    if (debugEnabled) Log.d("EJTtsSynthesizer",
        "TTSEngine.jtTTSSetOutputVoiceCB " + ret);

    // A new text callback is made for each call and its offset starts at zero, so each synthesis
    // hands over its text once.
    InputTextCallback textCb = new InputTextCallback(text);
    ret = TTSEngine.jtTTSSetInputTextCB(longInt.nValue, textCb);
    if (debugEnabled) Log.d("EJTtsSynthesizer",
        "TTSEngine.jtTTSSetInputTextCB " + ret);
    
    // 16 kHz, 16 bit, mono
    if (this.audioCallback != null) {
      // Sent before synthesis starts, so the listener hears about the start before the first audio
      // chunk arrives.
      this.audioCallback.notifyStart(16000, 2, 1);
    }

    // synth
    this.cancelled = false;
    // cancelled is cleared just before this call, so a cancel made before this point is discarded.
    ret = TTSEngine.jtTTSSynthesize(longInt.nValue);
    if (debugEnabled) Log.d("EJTtsSynthesizer", "TTSEngine.jtTTSSynthesize " + ret);

    // end
    TTSEngine.jtTTSEnd(longInt.nValue);
  }

  @Override
  public final void cancel() {
    // Only sets the flag, and the output callback does the stopping on its next invocation. If no
    // synthesis is running, the flag is cleared again at the next synthesize.
    this.cancelled = true;
  }

  @Override
  public final void clearAudioCallback() {
    this.audioCallback = null;
  }

  /**
   * Returns false both when the file is absent and when the check throws.
   */
  private static boolean fileExists(String filePath) {
    try {
      File f = new File(filePath);
      if (f.exists()) return true;
    } catch (Exception ex) {
      return false;
    }
    return false;
  }

  /**
   * Example: if getDir returns a path ending in app_tts, that segment becomes lib/ and the model
   * name is appended. If no file exists there, the name under /system/lib/ is returned without
   * checking that it exists.
   */
  private String resolveModelPath(String modelName) {
    // the native libraries live in the app's "lib" dir, next to "app_tts"
    String modelPath = this.context.getDir("tts", 0).toString();
    modelPath = modelPath.replace("app_tts", "lib/");
    modelPath = modelPath + modelName;
    if (!EngineSynthesizer.fileExists(modelPath)) {
      return "/system/lib/" + modelName;
    }

    return modelPath;
  }
  
  /**
   * Receives audio from the engine. A positive size carries data, and the code treats any other
   * size as the end of output.
   */
  final class OutputVoiceCallback implements ITTSOutputVoiceProc {

    private long handle;

    private EngineSynthesizer outer;

    public OutputVoiceCallback(long handle) {
      this.outer = EngineSynthesizer.this;
      this.handle = handle;
    }

    @Override
    public int callBackProc(long iOutputFormat, ByteBuffer pVoiceData,
        long iVoiceSize) {
      if (debugEnabled) Log.d("EJTtsSynthesizer",
          "OutPut iOutputFormat " + iOutputFormat + ", pVoiceData " + pVoiceData +
          ", iVoiceSize " + iVoiceSize);
      
      // After a cancel, each data chunk triggers jtTTSSynthStop and is not forwarded. The final
      // non-positive call then reports an error instead of done, so a cancelled run ends with
      // error.
      if (this.outer.cancelled) {
        if (iVoiceSize > 0) {
          int ret = TTSEngine.jtTTSSynthStop(this.handle);
          if (debugEnabled) Log.d("EJTtsSynthesizer",
              "jtTTSSynthStop = " + ret);
        } else {
          if (outer.audioCallback != null) outer.audioCallback.notifyError();
        }
      } else {
        if (iVoiceSize > 0) {
          if (this.outer.audioCallback != null) {
            // The size is narrowed to int and passed with the whole array, so the listener must
            // read only that many bytes.
            this.outer.audioCallback.notifyAudio(pVoiceData.arrBytes, (int) iVoiceSize);
          }
        } else {
          if (this.outer.audioCallback != null) {
            this.outer.audioCallback.notifyDone();
          }
        }
      }

      return 0;
    }
  }
  
  /**
   * Supplies the text when the engine asks for input. offset records how many UTF-8 bytes have
   * already been reported.
   */
  final class InputTextCallback implements ITTSInputTextProc {

    private String text;
    
    private int offset;

    private EngineSynthesizer outer;

    public InputTextCallback(String text) {
      this.outer = EngineSynthesizer.this;
      this.text = text;
    }

    @Override
    public int callBackProc(ByteBuffer pText, LongInt piSize) {
      if (debugEnabled) Log.d("EJTtsSynthesizer",
          "InputText pText " + pText + ", piSize " + piSize);
      pText.arrBytes = this.text.getBytes();
      try {
        // the whole text is handed over at once, the next call reports size 0
        byte[] bytes = this.text.getBytes("UTF-8");
        // Example: for "ab", the first call reports size 2 and moves offset to 2, and the second
        // finds 2 not below 2 and reports 0. An empty string reports 0 on the first call.
        if (offset < bytes.length) {
          piSize.nValue = bytes.length;
          offset = bytes.length;
        } else {
          piSize.nValue = 0;
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        // UTF-8 support is required of every Java platform, so this branch is not expected. If it
        // is reached, the size is left unchanged and the listener gets an error.
        if (this.outer.audioCallback != null) this.outer.audioCallback.notifyError();
      }
      
      if (debugEnabled) Log.d("EJTtsSynthesizer", "InputText complete!");

      // Returns 0 in every case, including after an encoding error.
      return 0;
    }
  }
}
