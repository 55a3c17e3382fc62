/*
 * Plays text through the native TTSPlayer and does all player work on one dedicated urgent-audio
 * HandlerThread: public methods post numbered messages, and processMessage runs them there in
 * order. Message 1 (re)initializes the player with the current model paths, 2 plays text and 3
 * stops. Message 6 shuts down, and 7 and 8 pass the player's completion and error callbacks to the
 * UtteranceDispatcher. The playing flag means the player has been initialized, not that audio is
 * sounding. After shutdown the handler is null, and methods that post messages do nothing.
 */
package com.baidu.android.speech.tts;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.speech.SpeechParameters;
import com.velvalia.ejttsplayer.TTSPlayer;
import com.velvalia.ejttsplayer.TTSPlayerCompleteListener;
import com.velvalia.ejttsplayer.TTSPlayerErrorListener;

import java.io.File;
import java.util.Locale;

public final class TtsPlayerEngine implements TtsPlayer, TTSPlayerCompleteListener,
    TTSPlayerErrorListener {

  final static boolean debugEnabled = SpeechParameters.getInstance().isDebugable();

  public TtsPlayerEngine(Context context) {
    this.context = context.getApplicationContext();
    
    this.player = new TTSPlayer(this.context);
    this.player.setCompleteListener(this);
    this.player.setErrorListener(this);
    
    this.chnModelPath = resolveModelPath("libXiaoKun_Model_0507_16K_24_3500_standard_CNPackage.so");
    this.engModelPath = resolveModelPath("libCameal_16K_24_standard_ENPackage.so");
    
    this.playerThread = new HandlerThread("TTS_PLAYER", Process.THREAD_PRIORITY_URGENT_AUDIO);
    this.playerThread.start();
    // Bound to the player thread's looper, so processMessage always runs there, one message at a
    // time.
    this.handler = new Handler(this.playerThread.getLooper()) {

      @Override
      public void handleMessage(Message message) {
        processMessage(message);
      }
    };
  }
  
  public final void setVolume(float volume) {
    if (volume < 0) volume = 0;
    else if (volume > 1) volume = 1;
    if (player != null) {
      // map [0, 1] to [-32767, 32767]
      volume = (volume - 0.5f) * 2f;
      // Example: 0.25 gives -0.5, then -16383.5, which truncates toward zero to -16383.
      int volParam = (int)(volume * 32767f);
      player.setParam(0, volParam);
    }
  }

  public final void setSpeechRate(float rate) {
    // Unlike EngineSynthesizer, this subtracts 1, so a rate of 1 maps to 0 and 3 maps to 2. The
    // value is clamped to the signed 16-bit range before the cast.
    float r = rate - 1;
    if (r < -32768f) r = -32768f;
    else if (r > 32767f) r = 32767f;
    if (player != null) player.setParam(1, (int) r);
  }

  public final void setPitch(float pitch) {
    // Same shift and clamp as the speech rate: a pitch of 1 becomes 0.
    float p = pitch - 1;
    if (p < -32768f) p = -32768f;
    else if (p > 32767f) p = 32767f;
    if (player != null) player.setParam(2, (int) p);
  }

  public final boolean setLanguagePackage(Locale locale, String filePath) {
    String language = locale.getISO3Language();
    String country = locale.getISO3Country();
    String variant = locale.getVariant();

    // A given path that does not exist returns false without reinitializing. Otherwise a reinit
    // message is queued, and true is returned only for Chinese or English.
    if (language != null) {
      if (filePath != null) {
        File dir = new File(filePath);
        if (dir.exists()) {
          if (language.equals(Locale.CHINESE.getISO3Language())) {
            this.chnModelPath = filePath;
          } else if (language.equals(Locale.ENGLISH.getISO3Language())) {
            this.engModelPath = filePath;
          }
        } else {
          return false;
        }

      } else {
        if (language.equals(Locale.CHINESE.getISO3Language())) {
          this.chnModelPath = resolveModelPath("libXiaoKun_Model_0507_16K_24_3500_standard_CNPackage.so");
        } else if (language.equals(Locale.ENGLISH.getISO3Language())) {
          this.engModelPath = resolveModelPath("libCameal_16K_24_standard_ENPackage.so");
        }
      }
      
      // reinit the player if locale was switched.
      if (this.handler != null) this.handler.obtainMessage(1).sendToTarget();
      
      if (language.equals(Locale.CHINESE.getISO3Language())
          || language.equals(Locale.ENGLISH.getISO3Language())) {
        return true;
      }
    }

    return false;
  }

  public final void setUtteranceListener(UtteranceDispatcher listener) {
    this.listener = listener;
  }
  
  public final void setUtteranceId(String id) {
    this.utteranceId = id;
  }
  
  public final void speak(String text) {
    // Empty or null text is ignored without any listener call.
    if (TextUtils.isEmpty(text)) return;
    // When the player is not ready, an init message with arg1 set to 1 is queued first. Case 1
    // skips it if an earlier message has already initialized the player.
    if (!playing)
      if (this.handler != null) this.handler.obtainMessage(1, 1, 0).sendToTarget();
    if (this.handler != null) {
      // Queued after the init message on the same thread, so initialization runs before playback.
      this.handler.obtainMessage(2, text).sendToTarget();
    }
  }

  public final void stop() {
    // Pending play messages are dropped first so queued text does not start after the stop. The
    // stop message is sent only while isSpeaking is true.
    if (this.handler != null) handler.removeMessages(2);
    if (isSpeaking() && this.handler != null) this.handler.obtainMessage(3).sendToTarget();
  }

  public final void shutdown() {
    if (this.handler != null) {
      // Discards every pending message, including delayed completion and error ones, so the
      // shutdown message is the only one left queued.
      this.handler.removeCallbacksAndMessages(null);
      this.handler.obtainMessage(6).sendToTarget();
    }
  }
  
  /**
   * Synchronized with resetPlayer, so these reads do not interleave with a reset.
   */
  public final synchronized boolean isSpeaking() {
    TTSPlayer p = player;
    if (playing && p != null && p.getStatus() == 2) {
      return true;
    }
    
    return false;
  }

  @Override
  public final void onComplete() {
    if (debugEnabled) Log.d("EJTtsPlayer", "onComplete callback");
    // Posted with a 10 ms delay to the player thread, so the dispatcher runs there rather than on
    // the thread that invoked this callback.
    if (this.handler != null)
      handler.sendMessageDelayed(this.handler.obtainMessage(7), 10);
  }
  
  @Override
  public final void onError(int id) {
    if (debugEnabled) Log.d("EJTtsPlayer", "onError callback");
    if (this.handler != null)
      this.handler.sendMessageDelayed(this.handler.obtainMessage(8), 10);
  }

  /**
   * Stops and ends the native player only if it was initialized, and clears playing so later plays
   * report an error until the player is initialized again.
   */
  synchronized void resetPlayer() {
    if (playing) {
      playing = false;
      if (player != null) {
        player.stop();
        player.end();
      }
    }
  }

  // runs on the player thread
  private void processMessage(Message message) {
    int what = message.what;
    String content = (String) message.obj;
    if (debugEnabled) Log.d("EJTtsPlayer", "tts msg: " + what + ", content: " + content);
    switch (what) {
      case 1:
        // (re)initialize the player with the current language packages
        if (debugEnabled) Log.d("EJTtsPlayer",
            "initPlayerImp chn pkg " + chnModelPath + ", eng pkg " + engModelPath);
        // arg1 is 1 only for speak's lazy init, which is skipped when the player is already
        // initialized. setLanguagePackage sends arg1 as 0 and so forces a reset.
        if (message.arg1 == 1 && playing) return;
        resetPlayer();
        File chnFile = new File(chnModelPath);
        File engFile = new File(engModelPath);
        // Both model files must exist. If either is missing, or init returns nonzero, playing
        // stays false and later play messages report an error.
        if (chnFile.exists() && engFile.exists()) {
          if (player != null && player.init(chnModelPath, engModelPath, null) == 0) {
            playing = true;
            return;
          }
          if (debugEnabled) Log.e("EJTtsPlayer", "Can't init tts engine, crirical error");
        }
        return;

      case 2:
        // Empty content is ignored without any listener call.
        if (!TextUtils.isEmpty(content)) {
          boolean failed = true;
          if (playing && player != null) {
            try {
              int ret = player.play(content);
              failed = ret != 0;
              if (debugEnabled) Log.e("EJTtsPlayer", "playImp, error code: " + ret);
            } catch (Exception ex) {
              if (debugEnabled) Log.e("EJTtsPlayer", "playImp" + ex);
            }
          }
          // Start is sent only when play ran and returned 0; otherwise an error is sent.
          if (listener != null) {
            if (failed) listener.notifyError(utteranceId);
            else listener.notifyStart(utteranceId);
          }
        }
        return;

      case 3:
        if (playing && player != null) {
          player.stop();
        }
        return;

      case 4:
        if (playing && player != null) {
          player.pause();
        }
        return;

      case 5:
        if (playing && player != null) {
          player.resume();
        }
        return;

      case 6:
        // Resets the player and then quits the thread. Clearing handler afterwards makes every
        // posting method skip its work.
        resetPlayer();
        // HandlerThread.quit() requires API level 5
        if (Build.VERSION.SDK_INT >= 5 && playerThread != null) {
          playerThread.quit();
        }
        player = null;
        playerThread = null;
        handler = null;
        return;

      case 7:
        // Completion goes to the dispatcher, which also starts the next queued entry.
        if (listener != null) {
          listener.notifyDone(utteranceId);
        }
        return;

      case 8:
        if (listener != null) {
          listener.notifyError(utteranceId);
        }
        return;

      default:
        return;
    }
  }
  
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
   * Same lookup as in EngineSynthesizer: app_tts in the getDir path is replaced by lib/, with
   * /system/lib/ as the unchecked fallback.
   */
  private String resolveModelPath(String modelName) {
    // the native libraries live in the app's "lib" dir, next to "app_tts"
    String modelPath = this.context.getDir("tts", 0).toString();
    modelPath = modelPath.replace("app_tts", "lib/");
    modelPath = modelPath + modelName;
    if (!TtsPlayerEngine.fileExists(modelPath)) {
      return "/system/lib/" + modelName;
    }

    return modelPath;
  }

  Handler handler;
  /**
   * Volatile because it is written on the player thread and read by speak and isSpeaking on the
   * calling thread.
   */
  volatile boolean playing = false;
  TTSPlayer player;
  UtteranceDispatcher listener;
  String utteranceId;
  String chnModelPath;
  String engModelPath;
  
  HandlerThread playerThread;

  private Context context;
}
