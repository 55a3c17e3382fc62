/*
 * Owns one EngineSynthesizer and one relay, and wires the relay in as the engine's audio callback
 * at construction. Settings, synthesis and cancellation pass straight through to the engine. The
 * progress listener is stored here because the relay reads it from this object. shutdown drops the
 * listener and detaches the relay, after which synthesis still runs but reports nothing.
 */
package com.baidu.android.speech.tts;

import android.content.Context;

import java.util.Locale;

public final class SynthesisCoordinator {
  public SynthesisCoordinator(Context context) {
    this.engine = new EngineSynthesizer(context);
    this.relay = new SynthesisCallbackRelay(this);
    this.engine.setAudioCallback(this.relay);
  }
  
  public final void setVolume(float volume) {
    this.engine.setVolume(volume);
  }

  public final void setSpeechRate(float rate) {
    this.engine.setSpeechRate(rate);
  }

  public final void setPitch(float pitch) {
    this.engine.setPitch(pitch);
  }

  public final boolean setLanguagePackage(Locale locale, String filePath) {
    return this.engine.setLanguagePackage(locale, filePath);
  }

  public final void setProgressListener(SynthesisProgressListener listener) {
    this.progressListener = listener;
  }

  public final void synthesize(String text) {
    this.engine.synthesize(text);
  }
  
  public final void stopSynth() {
    this.engine.cancel();
  }
  
  public final void shutdown() {
    this.progressListener = null;
    this.engine.clearAudioCallback();
  }

  private SynthesisEngine engine;
  private SynthesisCallbackRelay relay;
  SynthesisProgressListener progressListener;
}
