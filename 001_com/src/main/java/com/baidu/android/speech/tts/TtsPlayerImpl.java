/*
 * Plays text through the native TTS player on a dedicated HandlerThread. speak, stop, setLanguage
 * and shutdown post numbered messages, and the handler runs them in posting order: init 1, play 2,
 * stop 3, pause 4, resume 5, shutdown 6, done 7 and error 8. The player's completion and error
 * callbacks are posted back to that thread after 10 ms, so listener dispatch happens on the worker
 * thread. initialized becomes true only after a successful init with both package files present,
 * and play, stop, pause and resume do nothing before that.
 */
package com.baidu.android.speech.tts;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.speech.SpeechParameters;
import com.velvalia.ejttsplayer.TTSPlayer;
import com.velvalia.ejttsplayer.TTSPlayerCompleteListener;
import com.velvalia.ejttsplayer.TTSPlayerErrorListener;

import java.io.File;
import java.util.Locale;

public final class TtsPlayerImpl implements SpeechBackend, TTSPlayerCompleteListener, TTSPlayerErrorListener {
	static final boolean debugEnabled = SpeechParameters.getInstance().isDebugable();
	private Context context;
	/**
	 * Set to null by the shutdown message, and each later use checks for null.
	 */
	TTSPlayer player;
	TtsCallbackDispatcher listener;
	Handler handler;
	HandlerThread workerThread;
	String chinesePackage;
	String englishPackage;
	String utteranceId;
	/**
	 * Changed on the worker thread by init and reset, but speak also reads it on the caller's
	 * thread to decide whether to queue an init first.
	 */
	boolean initialized = false;

	public TtsPlayerImpl(Context context) {
		this.context = context.getApplicationContext();
		this.player = new TTSPlayer(this.context);
		this.player.setCompleteListener(this);
		this.player.setErrorListener(this);

		// Default package paths; setLanguage may replace them, and they are read only when an init
		// message runs.
		this.chinesePackage = resolvePackagePath("libXiaoKun_Model_0507_16K_24_3500_standard_CNPackage.so");
		this.englishPackage = resolvePackagePath("libCameal_16K_24_standard_ENPackage.so");

		this.workerThread = new HandlerThread("TTS_PLAYER", -19);
		this.workerThread.start();
		
		this.handler = new Handler(this.workerThread.getLooper()) {
			public final void handleMessage(Message msg) {
				int msgWhat = msg.what;
				String msgobj = (String) msg.obj;
				
				if (TtsPlayerImpl.debugEnabled) {
					Log.d("EJTtsPlayer", new StringBuilder().append("tts msg: ")
						.append(msgWhat).append(", content: ").append(msgobj).toString());
				}

				switch (msgWhat) {
				case 1:
					if (TtsPlayerImpl.debugEnabled) {
						Log.d("EJTtsPlayer", new StringBuilder()
								.append("initPlayerImp chn pkg ")
								.append(chinesePackage)
								.append(", eng pkg ")
								.append(englishPackage).toString());
					}
					
					// Reset ends any earlier engine first, so a re-init after setLanguage does not
					// reuse it; if either package file is missing, initialized stays false.
					resetPlayer();

					File chnFile = new File(chinesePackage);
					File engFile = new File(englishPackage);
					if ((!chnFile.exists()) || (!engFile.exists())) {
						return;
					}

					int ret = -1;
					// Only an init return of 0 counts as success.
					if ((player != null) && ((ret = player.init(chinesePackage, englishPackage, null)) == 0)) {
						TtsPlayerImpl.this.initialized = true;
					} else {
						if (TtsPlayerImpl.debugEnabled) {
							Log.e("EJTtsPlayer", 
								"Can't init tts engine, crirical error");
						}
						return;
					}

					break;
				case 2:
					if (initialized && (!TextUtils.isEmpty(msgobj))
							&& (player != null)) {
						try {
							int res = player.play(msgobj);
							if (TtsPlayerImpl.debugEnabled) {
								Log.e("EJTtsPlayer", new StringBuilder()
										.append("playImp, error code: ").append(res)
										.toString());
							}
						} catch (Exception e) {
							if (TtsPlayerImpl.debugEnabled) {
								Log.e("EJTtsPlayer", new StringBuilder()
										.append("playImp").append(e).toString());
							}
						}
					}

					// dispatchStart runs whether or not play ran or succeeded; an empty text has
					// nothing to play, so it is done at once. A text that could not be handed to an
					// initialized engine is reported as an error.
					if (listener != null) {
						listener.dispatchStart(utteranceId);
						if (TextUtils.isEmpty(msgobj))
							listener.dispatchDone(utteranceId);
						else if ((!initialized) || (player == null))
							listener.dispatchError(utteranceId);
					}
					break;
				case 3:
					if ((!TtsPlayerImpl.this.initialized)
							|| (TtsPlayerImpl.this.player == null)) {
						return;
					}

					TtsPlayerImpl.this.player.stop();
					break;
				case 4:
					if ((!TtsPlayerImpl.this.initialized)
							|| (TtsPlayerImpl.this.player == null)) {
						return;
					}

					TtsPlayerImpl.this.player.pause();
					break;
				case 5:
					if ((!TtsPlayerImpl.this.initialized)
							|| (TtsPlayerImpl.this.player == null)) {
						return;
					}

					TtsPlayerImpl.this.player.resume();
					break;
				case 6:
					// Ends the engine, quits the looper and nulls the player, thread and handler,
					// so later calls that check handler do nothing.
					resetPlayer();

					if ((Build.VERSION.SDK_INT >= 5)
							&& (TtsPlayerImpl.this.workerThread != null)) {
						TtsPlayerImpl.this.workerThread.quit();
					}
					TtsPlayerImpl.this.player = null;
					TtsPlayerImpl.this.workerThread = null;
					TtsPlayerImpl.this.handler = null;
					break;
				case 7:
					// utteranceId is read at dispatch time, so the id reported is the one set most
					// recently.
					if (TtsPlayerImpl.this.listener != null) {
						TtsPlayerImpl.this.listener.dispatchDone(TtsPlayerImpl.this.utteranceId);
					}
					break;
				case 8:
					if (TtsPlayerImpl.this.listener != null) {
						TtsPlayerImpl.this.listener.dispatchError(TtsPlayerImpl.this.utteranceId);
					}
					break;
				}

			}
		};
	}

	/**
	 * Clamps to 0..1 and maps linearly around 0.5 onto -32767..32767; for example, 0.75 gives
	 * 0.25*2*32767 = 16383.5, truncated to 16383, and 0 gives -32767. The value is applied
	 * directly on the caller's thread.
	 */
	public final void setVolume(float volume) {
		if (volume < 0.0F) {
			volume = 0.0F;
		} else if (volume > 1.0F) {
			volume = 1.0F;
		}

		int v = (int) ((volume - 0.5F) * 2.0F * 32767.0F);
		if (this.player != null)
			this.player.setParam(0, v);
	}

	/**
	 * Subtracts 1 and truncates toward zero, so 1.0 gives 0, 2.5 gives 1 and 0.5 gives 0.
	 */
	public final void setSpeed(float speed) {
		int v = 0;
		speed = speed - 1.0F;
		if (speed < -32768.0F) {
			speed = -32768.0F;
		} else if (speed > 32767.0F) {
			speed = 32767.0F;
		}

		v = (int) speed ;
		if (this.player != null) {
			this.player.setParam(1, v);
		}
	}

	/**
	 * Uses the same mapping as setSpeed, sent as parameter 2.
	 */
	public final void setPitch(float pitch) {
		int v = 0;
		pitch = pitch - 1.0F;
		if (pitch < -32768.0F) {
			pitch = -32768.0F;
		} else if (pitch > 32767.0F) {
			pitch = 32767.0F;
		}

		v = (int) pitch;
		if (this.player != null)
			this.player.setParam(2, v);
	}

	/**
	 * With a path, the file must exist or false is returned before anything changes; without a
	 * path, the default package for Chinese or English is restored. Other languages leave the
	 * paths alone but still queue a re-init, and only Chinese or English return true.
	 */
	public final boolean setLanguage(Locale locale, String packagePath) {
		String l = locale.getISO3Language();
		String c = locale.getISO3Country();
		String v = locale.getVariant();
		
		if (l != null) {
			if (packagePath != null) {
				File f = new File(packagePath);
				if (!f.exists())
					return false;
				if (l.equals(Locale.CHINESE.getISO3Language())) {
					this.chinesePackage = packagePath;
				} else if (l.equals(Locale.ENGLISH.getISO3Language())) {
					this.englishPackage = packagePath;
				}
			} else if (l.equals(Locale.CHINESE.getISO3Language())) {
				this.chinesePackage = resolvePackagePath("libXiaoKun_Model_0507_16K_24_3500_standard_CNPackage.so");
			} else if (l.equals(Locale.ENGLISH.getISO3Language())) {
				this.englishPackage = resolvePackagePath("libCameal_16K_24_standard_ENPackage.so");
			}
		
			if (this.handler != null) {
				this.handler.obtainMessage(1).sendToTarget();
			}
			
			if ((l.equals(Locale.CHINESE.getISO3Language()))
					|| (l.equals(Locale.ENGLISH.getISO3Language()))) {
				return true;
			}
		}

		return false;
	}

	public final void setCallback(TtsCallbackDispatcher dispatcher) {
		this.listener = dispatcher;
	}

	public final void setUtteranceId(String id) {
		this.utteranceId = id;
	}

	/**
	 * The init message is queued ahead of the play message, and the looper runs them in order, so
	 * play sees the result of that init.
	 */
	public final void speak(String content) {
		if ((!this.initialized) && (this.handler != null))
			this.handler.obtainMessage(1).sendToTarget();
		if (this.handler != null)
			this.handler.obtainMessage(2, content).sendToTarget();
	}

	/**
	 * Queued play messages are removed before stop is posted, so pending texts do not start; the
	 * stop message is sent only when the player reports status 2.
	 */
	public final void stop() {
		if (this.handler != null)
			this.handler.removeMessages(2);
		if ((isSpeaking()) && (this.handler != null))
			this.handler.obtainMessage(3).sendToTarget();
	}

	/**
	 * Drops every pending message, queued done and error dispatches included, before queueing the
	 * shutdown message.
	 */
	public final void shutdown() {
		if (this.handler != null) {
			this.handler.removeCallbacksAndMessages(null);
			this.handler.obtainMessage(6).sendToTarget();
		}
	}

	public final boolean isSpeaking() {
		return (this.player != null) && ((this.player.getStatus() == 2));
	}

	public final void onComplete() {
		if (debugEnabled) {
			Log.d("EJTtsPlayer", "onComplete callback");
		}
		if (this.handler != null) {
			this.handler.sendMessageDelayed(this.handler.obtainMessage(7), 10L);
		}
	}

	/**
	 * The error code is not passed on; message 8 only dispatches an error for the current
	 * utterance id.
	 */
	public final void onError(int errorCode) {
		if (debugEnabled) {
			Log.d("EJTtsPlayer", "onError callback");
		}
		if (this.handler != null) {
			this.handler.sendMessageDelayed(this.handler.obtainMessage(8), 10L);
		}
	}

	/**
	 * Acts only when initialized, so stop and end run once for each successful init.
	 */
	final void resetPlayer() {
		if (this.initialized) {
			this.initialized = false;
			if (this.player != null) {
				this.player.stop();
				this.player.end();
			}
		}
	}

	private static boolean fileExists(String path) {
		try {
			File file = new File(path);
			if (file.exists()) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Derives a lib directory from the app's private tts directory by replacing app_tts with lib/,
	 * so <data>/app_tts becomes <data>/lib/. If the package is not found there, the /system/lib/
	 * path is returned without checking that it exists.
	 */
	private String resolvePackagePath(String pkg) {
		String path = this.context.getDir("tts", 0).toString();
		String newPath = path.replace("app_tts", "lib/");
		if (!fileExists(newPath + pkg))
			return "/system/lib/" + pkg;
		return newPath + pkg;
	}
}
