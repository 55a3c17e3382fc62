package com.baidu.android.speech.tts;

import java.util.Locale;

/**
 * Speaking side of the stack. Progress goes to the UtteranceDispatcher for the id set by
 * setUtteranceId.
 */
public interface TtsPlayer {

  /*
   * If volume < 0 then 0, if > 1 then 1.
   */
  void setVolume(float volume);

  void setSpeechRate(float rate);

  void setPitch(float pitch);
  
  /**
   * @param locale
   * @param filePath
   *        if filePath == null then use system default dir.
   * @return
   *        false if the locale is not supported or the file does not exist.
   */
  boolean setLanguagePackage(Locale locale, String filePath);

  void setUtteranceListener(UtteranceDispatcher listener);
  
  void setUtteranceId(String id);

  void speak(String text);

  void stop();

  void shutdown();

  boolean isSpeaking();
}
