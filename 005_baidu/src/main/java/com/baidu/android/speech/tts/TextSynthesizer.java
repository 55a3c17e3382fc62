package com.baidu.android.speech.tts;

import android.content.Context;

import java.util.Locale;

/**
 * Blocking front end. Every call goes to one SynthesisCoordinator created from the context.
 */
public class TextSynthesizer {

  public TextSynthesizer(Context context) {
    coordinator = new SynthesisCoordinator(context);
  }

  /**
   * Volume. [0, 1]
   */
  public void setVolume(float volume) {
    this.coordinator.setVolume(volume);
  }
  
  public void setSpeechRate(float rate) {
    this.coordinator.setSpeechRate(rate);
  }
  
  public void setPitch(float pitch) {
    this.coordinator.setPitch(pitch);
  }
  
  /**
   * Only Chinese and English are supported. If filePath is null, the default language
   * package is used, for example:
   * libXiaoKun_Model_0507_16K_24_3500_standard_CNPackage.so
   */
  public boolean setLanguagePackage(Locale locale, String filePath) {
    return this.coordinator.setLanguagePackage(locale, filePath);
  }

  public void setSynthesisProgressListener(SynthesisProgressListener listener) {
    this.coordinator.setProgressListener(listener);
  }
  
  /**
   * Blocks until the synthesis has finished.
   */
  public void synthesizeText(String text) {
    // Runs on the caller's thread. A stopSynth made before this starts is lost, because the engine
    // clears its cancel flag at the start of each run.
    this.coordinator.synthesize(text);
  }

  public void stopSynth() {
    this.coordinator.stopSynth();
  }
  
  /**
   * Later synthesizeText calls still run but reach no progress listener.
   */
  public void shutdown() {
    this.coordinator.shutdown();
  }

  private SynthesisCoordinator coordinator;
}
