/*
 * Connects the speech recognition client to the app's RecognitionListener. startRecognition builds
 * a RecognitionConfig from the SpeechParameters defaults, then applies any Bundle overrides, and
 * starts the client with the inner EngineCallback. That callback turns engine status events into
 * listener calls and engine error codes into the listener's error numbers. For final results it
 * also rewrites music search commands in the result JSON. stopListening, cancel and destroy act on
 * the same client, and no listener hears anything until setRecognitionListener has been called.
 */
package com.baidu.android.speech;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.voicerecognition.android.RecognitionConfig;
import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.baidu.voicerecognition.android.WordScore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SpeechRecognizerImpl {
	/**
	 * Holds the application context weakly; startRecognition, stopListening and cancel pass
	 * whatever get() returns to the client lookup.
	 */
	private final WeakReference<Context> contextRef;
	/**
	 * Null until setRecognitionListener is called; each path that calls out checks it first, so
	 * events that arrive while no listener is set are dropped.
	 */
	private RecognitionListener listener;
	private SpeechParameters settings;

	/**
	 * Read once when the class loads, so a later change to the debug flag does not affect logging
	 * here.
	 */
	private static final boolean debugEnabled = SpeechParameters.getInstance().isDebugable();
	private EngineCallback engineCallback;

	public SpeechRecognizerImpl(Context paramContext) {
		contextRef = new WeakReference<Context>(paramContext.getApplicationContext());
		engineCallback = new EngineCallback();
		settings = SpeechParameters.getInstance(paramContext);
	}
	/**
	 * Static, so it acts on the client class rather than on any state of this instance.
	 */
	public static void destroy() {
		VoiceRecognitionClient.release();
	}

	public final void setRecognitionListener(RecognitionListener paramRecognitionListener) {
		this.listener = paramRecognitionListener;
	}

	/**
	 * Mode 2 selects config type 1024 with start and end modes 0 and the voice-search URL, and may
	 * tag the session with the bundle's text_command. Any other mode selects 1025 with modes 1 and
	 * the input URL. Settings are applied first and bundle values afterward, so where both are set
	 * the bundle value wins.
	 */
	public final void startRecognition(int paramInt, Bundle paramBundle) {
		settings.getProductId();
		RecognitionConfig config = new RecognitionConfig(paramInt == 2 ? 1024 : 1025);
		
		if (paramInt == 2) {
			config.setEndMode(0);
			config.setStartMode(0);
			config.setLanguage(settings.getVoiceSearchServerUrl());
			
			if (paramBundle != null) {
				String textCmd = paramBundle.getString("text_command");
				if (!TextUtils.isEmpty(textCmd)) {
					config.setSessionTag(textCmd);
				}
			}
		} else {
			config.setEndMode(1);
			config.setStartMode(1);
			config.setLanguage(settings.getInputServerUrl());
		}
		
		config.setSampleRate(settings.getSampleRate());

		// A positive resource id from settings sets the prompt sound; zero or a negative id clears
		// it.
		int sound1 = settings.getBeginningSoundResId();
		if (sound1 > 0) {
			config.setStartSound(sound1);
		} else {
			config.clearStartSound();
		}

		int sound2 = settings.getEndSoundResId();
		if (sound2 > 0) {
			config.setEndSound(sound2);
		} else {
			config.clearEndSound();
		}

		// Timing values from settings are applied only when positive; zero leaves the config's own
		// default in place.
		int inputMinLength = settings.getMinimumLength();
		if (inputMinLength > 0) {
			config.setSpeechTimeout(inputMinLength);
		}

		int inputSilenceLen = settings.getCompleteSilenceLength();
		if (inputSilenceLen > 0) {
			config.setVadTimeout(inputSilenceLen);
		}

		int inputSilenceMaybe = settings.getPossiblyCompleteSilenceLength();
		if (inputSilenceMaybe > 0) {
			config.setTimeoutMs(inputSilenceMaybe);
		}

		if (paramBundle != null) {
			// A sound_sample_rate of 1 gives 8000 Hz and any other value, 0 included, gives 16000
			// Hz; the settings rate stays only when the key is absent.
			int sampleRate = 0;
			if (paramBundle.containsKey("sound_sample_rate")) {
				sampleRate = paramBundle.getInt("sound_sample_rate");
				if (sampleRate == 1) {
					config.setSampleRate(8000);
				} else {
					config.setSampleRate(16000);
				}
			}
			
			// Missing bundle timing keys read as 0, and only positive values replace the settings
			// values; for example, a bundle silence length of 800 overrides a settings value of
			// 1500, while 0 keeps 1500.
			int bundleInputMinLength = paramBundle.getInt("speech_input_minium_length_millis", 0);
			if (bundleInputMinLength > 0) {
				config.setSpeechTimeout(bundleInputMinLength);
			}

			int bundleInputSilenceLen = paramBundle.getInt("speech_input_complete_silence_length_millis", 0);
			if (bundleInputSilenceLen > 0) {
				config.setVadTimeout(bundleInputSilenceLen);
			}
			
			int bundleInputSilenceMaybe = paramBundle.getInt("speech_input_possibly_complete_silence_length_millis", 0);
			if (bundleInputSilenceMaybe > 0) {
				config.setTimeoutMs(bundleInputSilenceMaybe);
			}

			// Unlike the settings path, a present sound key with value 0 clears a sound enabled
			// from settings, and any nonzero id, even a negative one, sets it.
			if (paramBundle.containsKey("prompt_sound_beginning_of_speech")) {
				int bundleStartSound = paramBundle.getInt("prompt_sound_beginning_of_speech");
				if (bundleStartSound != 0) {
					config.setStartSound(bundleStartSound);
				} else {
					config.clearStartSound();
				}
			}
			
			if (paramBundle.containsKey("prompt_sound_end_of_speech")) {
				int bundleEndSound = paramBundle.getInt("prompt_sound_end_of_speech");
				if (bundleEndSound != 0) {
					config.setEndSound(bundleEndSound);
				} else {
					config.clearEndSound();
				}
			}
		}
		int result = VoiceRecognitionClient.getInstance(this.contextRef.get()).start(this.engineCallback, config);
		if (debugEnabled) {
			Log.d("SpeechRecognizerImpl", new StringBuilder()
					.append(" handleStartVoiceRecognitioResult: ").append(result).toString());
		}
		// Only start codes 3 and 1 reach the listener here, as errors 3 and 2; any other code
		// produces no call at this point.
		switch (result) {
		case 3:
			if (this.listener != null) {
				this.listener.onError(3);
			}
			break;
		case 1:
			if (this.listener != null) {
				this.listener.onError(2);
			}
			break;
		default:
			break;
		}
	}

	public final void stopListening() {
		VoiceRecognitionClient.getInstance(this.contextRef.get()).stop();
	}

	public final void cancel() {
		VoiceRecognitionClient.getInstance(this.contextRef.get()).cancel();
	}


	/**
	 * Reads the outer listener field on every event, so a listener swapped mid-session receives
	 * the later events.
	 */
	final class EngineCallback implements VoiceRecognitionClient.RecognitionListener2 {
		private EngineCallback() {
			
		}

		public final void onStatus(int eventType, Object obj) {
			if (debugEnabled) {
				Log.d("SpeechRecognizerImpl", new StringBuilder()
						.append(" onEngineStatusChange:").append(eventType)
						.append(",arg1:").append(obj).toString());
			}
			if (SpeechRecognizerImpl.this.listener != null) {
				this.handleStatus(eventType, obj);
			}
		}

		/**
		 * This is the error path: errorCode alone is mapped to a listener error number, and
		 * onError is called once for each callback.
		 */
		public final void onProgress(int errorType, int errorCode) {
			if (debugEnabled) {
				Log.d("SpeechRecognizerImpl", new StringBuilder()
						.append("onError errorType=").append(errorType)
						.append(", errorCode=").append(errorCode).toString());
			}
			if (SpeechRecognizerImpl.this.listener == null)
				return;

			// Map engine error codes to listener error codes
			int error = 5;

			switch (errorCode) {
			case 0x20001:
			case 0x20003:
			case 0x20005:
				error = 5;
				break;
			case 0x20002:
				error = 6;
				break;
			case 0x30001:
			case 0x30002:
				error = 3;
				break;
			case 0x40001:
				error = 2;
				break;
			case 0x40002:
			case 0x40003:
				error = 1;
				break;
			case 0x40004:
			case 0x50004:
			case 0x50006:
			case 0x50007:
			case 0x50008:
			case 0x50009:
			case 0x50010:
				error = 7;
				break;
			case 0x50001:
			case 0x50002:
			case 0x50003:
			case 0x50005:
			case 0x50011:
			case 0x51001:
			case 0x51002:
			case 0x51003:
			case 0x51004:
			case 0x51005:
				error = 4;
				break;
			default:
				break;
			}
			
			if (debugEnabled) {
				Log.d("SpeechRecognizerImpl", new StringBuilder()
						.append("onError my error =").append(error).toString());
			}
			
			SpeechRecognizerImpl.this.listener.onError(error);
		}

		/**
		 * Network events are only logged and never reach the listener.
		 */
		public final void onEvent(int arg0, Object arg1) {
			if (debugEnabled) {
				Log.d("SpeechRecognizerImpl", new StringBuilder()
						.append(" onNetworkStatusChange arg0=").append(arg0)
						.append(", arg1=").append(arg1).toString());
			}

		}

		/**
		 * Maps engine status codes to listener calls: 0 ready, 2 beginning of speech, 3 RMS, 4 end
		 * of speech, 5 final result, 10 partial results, 11 raw buffer; other codes are ignored.
		 */
		private void handleStatus(int paramInt, Object object) {
			switch (paramInt) {
			case 0:
				listener.onReadyForSpeech(null);
				break;
			case 2:
				listener.onBeginningOfSpeech();
				break;
			case 3:
				// RMS is forwarded only when the payload is a Long; any other payload type is
				// dropped.
				if ((object != null) && ((object instanceof Long))) {
					listener.onRmsChanged(((Long) object).longValue());
				}
				break;
			case 4:
				listener.onEndOfSpeech();
				break;
			case 5:
				// A missing or non-String final result still yields one onResults call, with a
				// null bundle.
				if ((object == null) || (!(object instanceof String))) {
					listener.onResults(null);
				} else {
					// The final result is a single entry holding the whole JSON string, possibly
					// rewritten, with a fixed confidence of 1.0.
					String content = (String) object;
					ArrayList localArrayList = new ArrayList();
					String commandStr = parseCommand(content);
					if (debugEnabled) {
						Log.d("SpeechRecognizerImpl", new StringBuilder()
							.append(" post result:").append(commandStr).toString());
					}
					localArrayList.add(commandStr);
					
					float[] scored = new float[1];
					scored[0] = 1.0F;
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("results_recognition", localArrayList);
					bundle.putFloatArray("confidence_scores", scored);
					listener.onResults(bundle);
				}
				break;
			case 10:
				if (object == null) {
					break;
				}
				// Each inner list becomes its own onPartialResults call, with words and scores
				// kept parallel; for example, two WordScores give a two-word list and a float[2].
				List<List<WordScore>> wordScoreList = (List<List<WordScore>>) object;

				for (List list : wordScoreList) {
					ArrayList recgReList = new ArrayList();
					float[] scoreList = new float[list.size()];
					int i = 0;
					for (WordScore score : (List<WordScore>) list) {
						if (debugEnabled) {
							Log.d("SpeechRecognizerImpl", new StringBuilder()
										.append(" voice to text:")
										.append(score.getWord())
										.append(", belief ")
										.append(score.getScore()).toString());
						}
						recgReList.add(score.getWord());
						scoreList[i++] = (float)score.getScore();
					}
					
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("results_recognition", recgReList);
					bundle.putFloatArray("confidence_scores", scoreList);
					listener.onPartialResults(bundle);
				}
				break;
			case 11:
				if ((object != null) && ((object instanceof byte[]))) {
					listener.onBufferReceived((byte[]) object);
				}
				break;
			}

		}

		/**
		 * Expects JSON whose command_str holds a JSON string with a commandlist array. Entries are
		 * copied in order, and a search entry whose commandcontent.webtype is music is replaced by
		 * a new music entry. The output is rebuilt only if at least one replacement happened.
		 * Otherwise, and on empty input or any exception, the input string is returned unchanged.
		 */
		private String parseCommand(String str) {
			if (!TextUtils.isEmpty(str)) {
				try {
					JSONObject contentObject = new JSONObject(str);
					String command = contentObject.getString("command_str");

					JSONObject commandObject = new JSONObject(command);
					JSONArray commandList = commandObject
							.getJSONArray("commandlist");
					JSONArray comandArray = new JSONArray();

					boolean hasMusic = false;
					int n = commandList.length();
					for (int i = 0; i < n; i++) {
						JSONObject cObject = commandList.getJSONObject(i);
						String type = cObject.getString("commandtype");
						if ("search".equals(type)) {
							JSONObject commandContent = cObject
									.optJSONObject("commandcontent");
							// A missing commandcontent or a null webtype keeps the search entry as
							// it is.
							if ((commandContent != null)
									&& (!commandContent.isNull("webtype"))) {
								String webType = commandContent
										.optString("webtype");
								if ("music".equals(webType)) {
									// The replacement copies ttsbody and ttsshow when present, and
									// builds commandcontent only from the listed keys of
									// formatted; with no formatted object, the music entry has no
									// commandcontent.
									JSONObject musicObject = new JSONObject();
									musicObject.put("commandtype", "music");
									if (cObject.has("ttsbody")) {
										musicObject.put("ttsbody",
												cObject.optString("ttsbody"));
									}
									if (cObject.has("ttsshow")) {
										musicObject.put("ttsshow",
												cObject.optString("ttsshow"));
									}
									JSONObject formatJson = commandContent
											.optJSONObject("formatted");
									if (formatJson != null) {
										JSONObject formatObject = new JSONObject();
										// type is copied through optInt, so a non-numeric value
										// becomes 0; the string fields use optString and result is
										// copied as an array.
										if (formatJson.has("type")) {
											formatObject.put("type",
													formatJson.optInt("type"));
										}

										if (formatJson.has("queryname")) {
											formatObject.put(
													"queryname",
													formatJson
															.optString("queryname"));
										}

										if (formatJson.has("queryartist")) {
											formatObject.put(
													"queryartist",
													formatJson
															.optString("queryartist"));
										}

										if (formatJson.has("queryalbum")) {
											formatObject.put(
													"queryalbum",
													formatJson
															.optString("queryalbum"));
										}
										if (formatJson.has("querystyle")) {
											formatObject.put(
													"querystyle",
													formatJson
															.optString("querystyle"));
										}
										if (formatJson.has("result")) {
											formatObject.put(
													"result",
													formatJson
															.optJSONArray("result"));
										}
										musicObject.put("commandcontent", formatObject);
									}
									comandArray.put(musicObject);
									hasMusic = true;
								} else {
									comandArray.put(cObject);
								}
							} else {
								comandArray.put(cObject);
							}
						} else {
							comandArray.put(cObject);
						}
					}

					// command_str is stored back as a nested object, not in the string form it was
					// read from, so the output's shape differs from the input's.
					if (hasMusic) {
						commandObject.put("commandlist", comandArray);
						contentObject.put("command_str", commandObject);
						str = contentObject.toString();
					}
				} catch (JSONException e) {
					if (SpeechRecognizerImpl.debugEnabled) {
						Log.e("SpeechRecognizerImpl", new StringBuilder()
								.append("parseCommand:")
								.append(e.toString()).toString());
					}
				} catch (Exception e) {
					if (SpeechRecognizerImpl.debugEnabled) {
						Log.e("SpeechRecognizerImpl", new StringBuilder()
								.append("parseCommand:")
								.append(e.toString()).toString());
					}
				}
			}
			return str;
		}
	}
}
