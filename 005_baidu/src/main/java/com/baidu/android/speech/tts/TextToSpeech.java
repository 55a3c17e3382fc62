package com.baidu.android.speech.tts;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;

/**
 * Thin wrapper. Every call, including return codes, is decided by the TextToSpeechImpl.
 */
public class TextToSpeech {

  public static final int ERROR = -1;
  public static final int SUCCESS = 0;
  /**
   * QUEUE_FLUSH has the same value as SUCCESS. Compare it only against a queueMode argument.
   */
  public static final int QUEUE_FLUSH = 0;
  public static final int QUEUE_ADD = 1;

  /**
   * Key names for the params map passed to speak.
   */
  public static final String KEY_PARAM_UTTERANCE_ID = "utteranceId";
  public static final String KEY_PARAM_VOLUME = "volume";

  public TextToSpeech(Context context) {
    engine = new TextToSpeechImpl(context);
  }

  public void shutdown() {
    engine.shutdown();
  }
  
  public int speak(String text, int queueMode, HashMap<String, String> params) {
    return engine.speak(text, queueMode, params);
  }
  
  public boolean isSpeaking() {
    return engine.isSpeaking();
  }
  
  public int stop() {
    return engine.stop();
  }
  
  public int setSpeechRate(float rate) {
    return engine.setSpeed(rate);
  }
  
  public int setPitch(float pitch) {
    return engine.setPitch(pitch);
  }

  /**
   * Only Chinese and English are supported. If filePath is null, the default language
   * package is used, for example:
   * libXiaoKun_Model_0507_16K_24_3500_standard_CNPackage.so
   */
  public int setLanguagePackage(Locale locale, String filePath) {
    return engine.setLanguage(locale, filePath);
  }

  /**
   * Sets the listener that receives the utterance progress callbacks.
   *
   * @param listener the listener.
   */
  public int setOnUtteranceProgressListener(UtteranceProgressListener listener) {
    return engine.setProgressListener(listener);
  }

  private TextToSpeechImpl engine;
}
