/*
 * Contract for a synthesizer that stores voice settings and model paths, synthesizes text into a
 * relay and can be cancelled.
 */
package com.baidu.android.speech.tts;

import java.util.Locale;

public interface SynthesisEngine {

  /*
   * If volume < 0 then 0, if > 1 then 1.
   */
  void setVolume(float volume);

  void setSpeechRate(float rate);

  void setPitch(float pitch);
  
  boolean setLanguagePackage(Locale locale, String filePath);

  void setAudioCallback(SynthesisCallbackRelay cb);

  void synthesize(String text);
  
  void cancel();
  
  void clearAudioCallback();
}
