/*
 * Holds the per-session options that VoiceRecognitionClient.start reads directly through
 * package-private fields. Setters only assign values, except that setSampleRate checks its range
 * and the sound setters also toggle the matching enabled flag.
 */
package com.baidu.voicerecognition.android;

import com.baidu.android.speech.SpeechParameters;

public final class RecognitionConfig
{
  String dataFileName;
  boolean endSoundEnabled = false;
  int endSoundRes;
  final int productId;
  int speechTimeout;
  boolean startSoundEnabled = false;
  int startSoundRes;
  int timeoutMs;
  int vadTimeout;
  String vadLevel;
  /**
   * These defaults are read from the SpeechParameters singleton once, when the config is built.
   */
  String language = SpeechParameters.getInstance().getVoiceSearchServerUrl();
  String model = SpeechParameters.getInstance().getUserDataUrl();
  int sampleRate = -1;
  int startMode = 0;
  /**
   * -1 makes start() copy startMode into endMode; for example, startMode 0 gives endMode 0.
   */
  int endMode = -1;
  /**
   * A non-empty tag makes start() reset the recognizer and return without starting the engine.
   */
  String sessionTag = "";

  public RecognitionConfig(int productId)
  {
    this.productId = productId;
    vadLevel = "0";
  }

  public final void setLanguage(String language)
  {
    this.language = language;
  }

  public final void setSampleRate(int sampleRate)
  {
    // Any other value, for example 44100, throws and leaves the previous rate, which is -1 by
    // default.
    if ((sampleRate != 8000) && (sampleRate != 16000))
    {
      throw new IllegalArgumentException("the sample rate can only be set to 8000 or 16000");
    }

    this.sampleRate = sampleRate;
  }

  public final void setStartSound(int startSoundRes)
  {
    startSoundEnabled = true;
    this.startSoundRes = startSoundRes;
  }

  public final void clearStartSound()
  {
    startSoundEnabled = false;
    startSoundRes = 0;
  }

  public final void setEndSound(int endSoundRes)
  {
    endSoundEnabled = true;
    this.endSoundRes = endSoundRes;
  }

  public final void clearEndSound()
  {
    endSoundEnabled = false;
    endSoundRes = 0;
  }

  public final void setStartMode(int startMode)
  {
    this.startMode = startMode;
  }

  public final void setEndMode(int endMode)
  {
    this.endMode = endMode;
  }

  public final void setSessionTag(String sessionTag)
  {
    this.sessionTag = sessionTag;
  }

  public final void setSpeechTimeout(int speechTimeout)
  {
    this.speechTimeout = speechTimeout;
  }

  public final void setVadTimeout(int vadTimeout)
  {
    this.vadTimeout = vadTimeout;
  }

  public final void setTimeoutMs(int timeoutMs)
  {
    this.timeoutMs = timeoutMs;
  }
}
