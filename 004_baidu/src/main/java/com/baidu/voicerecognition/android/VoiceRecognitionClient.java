/*
 * Runs one speech-recognition session at a time through a lazily created singleton.
 * startVoiceRecognition checks the arguments, the current state and the network, then picks an
 * uploader. It either starts the engine at once or plays a begin tone first. Engine callbacks copy
 * the audio into the uploader and post status codes to a Handler on the context's main looper.
 * That Handler routes each code by type to handleClientStatus, handleNetworkStatus or handleError,
 * which update mRecognitionStatus and mNetworkStatus and notify the caller's listener. A finish,
 * an error or a cancel calls reset, which returns the client to idle so that a new start is
 * accepted.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.voicerecognition.util.LogUtil;

import java.util.List;

import org.json.JSONObject;

public final class VoiceRecognitionClient {

	private static final String TAG = VoiceRecognitionClient.class
			.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * A code's type sits in the upper 16 bits and its detail in the lower 16, so
	 * ERROR_NETWORK_TIMEOUT is 0x00040000 | 0x0003 = 0x00040003; the Handler switches on the type
	 * to choose a handler method.
	 */
	private static final int CLIENT_STATUS_TYPE = 0x00000000;
	private static final int NETWORK_STATUS_TYPE = 0x00010000;
	private static final int CLIENT_ERROR_TYPE = 0x00020000;
	private static final int RECORDER_ERROR_TYPE = 0x00030000;
	private static final int NETWORK_ERROR_TYPE = 0x00040000;
	private static final int SERVER_ERROR_TYPE = 0x00050000;

	public static final int CLIENT_STATUS_START_RECORDING = CLIENT_STATUS_TYPE | 0x0000;
	public static final int CLIENT_STATUS_NONE = CLIENT_STATUS_TYPE | 0x0001;
	public static final int CLIENT_STATUS_SPEECH_START = CLIENT_STATUS_TYPE | 0x0002;
	private static final int CLIENT_STATUS_SPEECH_SPEAKING = CLIENT_STATUS_TYPE | 0x0003;// 目前进度此状态不会产生。
	public static final int CLIENT_STATUS_SPEECH_END = CLIENT_STATUS_TYPE | 0x0004;
	public static final int CLIENT_STATUS_FINISH = CLIENT_STATUS_TYPE | 0x0005;
	public static final int CLIENT_STATUS_PLAY_BEGINE_TONE_START = CLIENT_STATUS_TYPE | 0x0006;
	public static final int CLIENT_STATUS_PLAY_BEGINE_TONE_END = CLIENT_STATUS_TYPE | 0x0007;
	public static final int CLIENT_STATUS_PLAY_END_TONE_START = CLIENT_STATUS_TYPE | 0x0008;
	public static final int CLIENT_STATUS_PLAY_END_TONE_END = CLIENT_STATUS_TYPE | 0x0009;
	// 如果此时用户取消，依然会调用onClientStatusChange要求回收资源。
	// 但是接下来不会有其他接口的回调检测到此变化。
	public static final int CLIENT_STATUS_USER_CANCELED = CLIENT_STATUS_TYPE | 0xf000;

	public static final int CLIENT_STATUS_ERROR = CLIENT_STATUS_TYPE | 0xffff;

	public static final int NETWORK_STATUS_START = NETWORK_STATUS_TYPE | 0x0001;
	public static final int NETWORK_STATUS_FINISH = NETWORK_STATUS_TYPE | 0x0002;
	static final int NETWORK_STATUS_PACKAGE_FINISH = NETWORK_STATUS_TYPE | 0x0003;// 不需要外部调用者关心此状态

	/**
	 * These bare type values equal the type constants themselves; handleError passes the type as
	 * onError's first argument and the full code as its second.
	 */
	public static final int ERROR_CLIENT = CLIENT_ERROR_TYPE;
	public static final int ERROR_RECORDER = RECORDER_ERROR_TYPE;
	public static final int ERROR_NETWORK = NETWORK_ERROR_TYPE;
	public static final int ERROR_SERVER = SERVER_ERROR_TYPE;

	// speech error
	public static final int ERROR_CLIENT_UNKNOWN = CLIENT_ERROR_TYPE | 0x0001;

	// ***********静音检测超时，没有检测到人声***********
	public static final int ERROR_CLIENT_NO_SPEECH = CLIENT_ERROR_TYPE | 0x0002;

	// ***********语音时长过短***********
	public static final int ERROR_CLIENT_TOO_SHORT = CLIENT_ERROR_TYPE | 0x0003;
	public static final int ERROR_CLIENT_TOO_LONG = CLIENT_ERROR_TYPE | 0x0004;

	// ***********语音识别引擎抛出异常***********
	public static final int ERROR_CLIENT_JNI_EXCEPTION = CLIENT_ERROR_TYPE | 0x0005;

	// recorder error
	// ***********麦克风被占用***********
	public static final int ERROR_RECORDER_UNAVAILABLE = RECORDER_ERROR_TYPE | 0x0001;

	// ***********录音被截断***********
	public static final int ERROR_RECORDER_INTERCEPTED = RECORDER_ERROR_TYPE | 0x0002;

	// network error
	public static final int ERROR_NETWORK_UNUSABLE = NETWORK_ERROR_TYPE | 0x0001;
	public static final int ERROR_NETWORK_CONNECT_ERROR = NETWORK_ERROR_TYPE | 0x0002;
	public static final int ERROR_NETWORK_TIMEOUT = NETWORK_ERROR_TYPE | 0x0003;
	public static final int ERROR_NETWORK_PARSE_EERROR = NETWORK_ERROR_TYPE | 0x0004;

	// server error
	public static final int ERROR_SERVER_RECOGNITION_TIMEOUT = SERVER_ERROR_TYPE | 0x0001;
	public static final int ERROR_SERVER_SPEECH_TOO_SHORT = SERVER_ERROR_TYPE | 0x0002;
	public static final int ERROR_SERVER_SPEECH_TOO_LONG = SERVER_ERROR_TYPE | 0x0003;
	public static final int ERROR_SERVER_NO_RESULT_FINDED = SERVER_ERROR_TYPE | 0x0004;
	public static final int ERROR_SERVER_SPEECH_SILENCE = SERVER_ERROR_TYPE | 0x0005;
	public static final int ERROR_SERVER_DECODER_6 = SERVER_ERROR_TYPE | 0x0006;
	public static final int ERROR_SERVER_DECODER_7 = SERVER_ERROR_TYPE | 0x0007;
	public static final int ERROR_SERVER_DECODER_8 = SERVER_ERROR_TYPE | 0x0008;
	public static final int ERROR_SERVER_DECODER_9 = SERVER_ERROR_TYPE | 0x0009;
	public static final int ERROR_SERVER_DECODER_10 = SERVER_ERROR_TYPE | 0x0010;
	public static final int ERROR_SERVER_FORMAT_UNKNOWN = SERVER_ERROR_TYPE | 0x0011;
	public static final int ERROR_SERVER_PARAMETER_ERROR = SERVER_ERROR_TYPE | 0x1001;
	public static final int ERROR_SERVER_RECOGNITION_ERROR = SERVER_ERROR_TYPE | 0x1002;
	public static final int ERROR_SERVER_INTERNAL_ERROR = SERVER_ERROR_TYPE | 0x1003;
	public static final int ERROR_SERVER_UNKNOWN_ERROR = SERVER_ERROR_TYPE | 0x1004;
	public static final int ERROR_SERVER_INVALID_APP_NAME = SERVER_ERROR_TYPE | 0x1005;

	/**
	 * Typical order is IDLE, optionally PLAYING_BEGINE_TONE, STARTED, SPEECH_STARTED,
	 * SPEECH_ENDED, optionally PLAYING_END_TONE and back to SPEECH_ENDED, then IDLE again on
	 * reset; a start is refused unless the state is IDLE.
	 */
	private static final int RECOGNITION_STATUS_IDLE = 0;
	private static final int RECOGNITION_STATUS_PLAYING_BEGINE_TONE = 1;
	private static final int RECOGNITION_STATUS_STARTED = 2;
	private static final int RECOGNITION_STATUS_SPEECH_STARTED = 3;
	private static final int RECOGNITION_STATUS_SPEECH_ENDED = 4;
	private static final int RECOGNITION_STATUS_PLAYING_END_TONE = 5;

	private int mRecognitionStatus;
	// 一般情况下，当RecognitionStatus状态为RECOGNITION_STATUS_SPEECH_ENDED的时候
	// NetworkStatus可能会处于这三个状态中任何一个（首先是NETWORK_IDLE，然后有可能会变成
	// NETWORK_STARTED或者NETWORK_ERROR。非正常情况下，也有可能会跳过NETWORK_STARTED直接变成NETWORK_ERROR）
	// 然后再接着是NETWORK_FINISHED或者NETWORK_ERROR。
	private static final int NETWORK_IDLE = 0;
	private static final int NETWORK_STARTED = 1;
	private static final int NETWORK_FINISHED = 2;
	private static final int NETWORK_ERROR = 3;

	/**
	 * Set to STARTED or FINISHED by handleNetworkStatus, to ERROR by handleError, to FINISHED by
	 * stopPostingData when a transfer was running, and back to IDLE by reset.
	 */
	private int mNetworkStatus = NETWORK_IDLE;

	/**
	 * setUserSelection sends 1-based indexes up to this value as the number itself and larger
	 * indexes as the result text.
	 */
	private static final int NUM_USER_DATA_SERVER_SAVED = 5;

	public static final int START_WORK_RESULT_WORKING = 0;
	public static final int START_WORK_RESULT_NET_UNUSABLE = 1;
	public static final int START_WORK_RESULT_NULL_LISTENER = 2;
	public static final int START_WORK_RESULT_RECORDER_UNUSABLE = 3;
	// 目前正在识别
	public static final int START_WORK_RESULT_RECOGNITING = 4;
	public static final int START_WORK_RESULT_RELEASED = 5;

	public static final int SPEAK_FINISH_RESULT_OK = 0;
	public static final int SPEAK_FINISH_RESULT_ILLEGAL_STATE = -1;

	private MediaPlayer mBeginTonePlayer = null;
	private MediaPlayer mEndTonePlayer = null;
	private VoiceProcessEngine mVREngine;
	private List<String> mServerResultList = null;
	/**
	 * Copied from the uploader's result on CLIENT_STATUS_FINISH and used as the key for statistics
	 * recorded by setUserSelection.
	 */
	private String mServerUniqueID = "";

	public interface VoiceClientStatusChangeListener {
		// 只回调几个关键动作步骤
		void onClientStatusChange(int status, Object obj);

		// 只回调几个关键状态回复
		void onNetworkStatusChange(int status, Object obj);

		// ERROR
		void onError(int errorType, int errorCode);
	}

	private Context mContext;
	private VoiceRecognitionConfig mConfig;
	private static VoiceRecognitionClient sInstance;
	private DataUploader mDataUploader;
	private VoiceClientStatusChangeListener mVoiceClientStatusChangeListener;
	private Handler mHandler; // 事件处理中需要使用

	/**
	 * Binding the Handler to the context's main looper makes every posted status code run on the
	 * main thread. Messages that arrive after reset has cleared the listener are dropped.
	 */
	private VoiceRecognitionClient(Context context) {
		mContext = context;
		mHandler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (mVoiceClientStatusChangeListener == null) {
					return;
				}
				int status = msg.what;
				int statusType = Utility.getStatusType(status);
				LogUtil.d(TAG, "mHandler, status=" + status + ", type="
						+ statusType);
				switch (statusType) {
				case CLIENT_STATUS_TYPE:
					handleClientStatus(status);
					break;
				case NETWORK_STATUS_TYPE:
					// Network messages carry their uploader as msg.obj, so messages from an
					// uploader that an earlier session replaced are ignored.
					if (mDataUploader == msg.obj) {
						Bundle param = msg.getData();
						handleNetworkStatus(status, param);
					}
					break;
				case CLIENT_ERROR_TYPE:
				case RECORDER_ERROR_TYPE:
				case NETWORK_ERROR_TYPE:
				case SERVER_ERROR_TYPE:
					handleError(statusType, status);
					break;
				default:
					break;
				}
			}
		};
		mVREngine = new VoiceProcessEngine();
		mRecognitionStatus = RECOGNITION_STATUS_IDLE;
	}

	/**
	 * stopPostingData runs before the listener is cleared because it may still report
	 * NETWORK_STATUS_FINISH to it. With the listener null, the Handler drops any messages still
	 * queued.
	 */
	private void reset() {
		stopPostingData();
		mVREngine.cancel();
		mVoiceClientStatusChangeListener = null;
		mConfig = null;
		mLatestPower = 0;
		mNetworkStatus = NETWORK_IDLE;
		mRecognitionStatus = RECOGNITION_STATUS_IDLE;
	}

	/**
	 * The listener is captured before the switch because FINISH, ERROR and USER_CANCELED call
	 * reset, which nulls the field; the captured listener still receives that final status.
	 * jsonResult is non-null only for FINISH.
	 */
	private void handleClientStatus(int status) {
		VoiceClientStatusChangeListener l = mVoiceClientStatusChangeListener;
		JSONObject jsonResult = null;

		switch (status) {
		case CLIENT_STATUS_NONE:
		case CLIENT_STATUS_START_RECORDING:
			mRecognitionStatus = RECOGNITION_STATUS_STARTED;
			break;
		case CLIENT_STATUS_SPEECH_START:
		case CLIENT_STATUS_SPEECH_SPEAKING:
			mRecognitionStatus = RECOGNITION_STATUS_SPEECH_STARTED;
			break;
		case CLIENT_STATUS_SPEECH_END:
			mRecognitionStatus = RECOGNITION_STATUS_SPEECH_ENDED;
			break;
		case CLIENT_STATUS_FINISH:
			// The result and mConfig are read here, before reset drops the uploader and the
			// config.
			VoiceResult vr = mDataUploader.getResult();
			jsonResult = mDataUploader.getJsonResult();
			mServerUniqueID = vr.uniqueServerID;
			if(isOpenResultToServer()) {
				StatisticProcessor.getInstance().setProductID(mConfig.productId);
				StatisticProcessor.getInstance().setServerUrl(mConfig.userDataURL);
				StatisticProcessor.getInstance().checkShouldUpload(mContext);
			}
			reset();
			break;
		case CLIENT_STATUS_PLAY_BEGINE_TONE_START:
			mRecognitionStatus = RECOGNITION_STATUS_PLAYING_BEGINE_TONE;
			break;
		case CLIENT_STATUS_PLAY_BEGINE_TONE_END:
			if (mRecognitionStatus == RECOGNITION_STATUS_PLAYING_BEGINE_TONE) {
				mRecognitionStatus = RECOGNITION_STATUS_STARTED;
			}
			break;
		case CLIENT_STATUS_PLAY_END_TONE_START:
			mRecognitionStatus = RECOGNITION_STATUS_PLAYING_END_TONE;
			break;
		case CLIENT_STATUS_PLAY_END_TONE_END:
			if (mRecognitionStatus == RECOGNITION_STATUS_PLAYING_END_TONE) {
				mRecognitionStatus = RECOGNITION_STATUS_SPEECH_ENDED;
			}
			break;
		case CLIENT_STATUS_ERROR:
		case CLIENT_STATUS_USER_CANCELED:
			reset();
			break;
		default:
			break;
		}

		if (l != null) {
			l.onClientStatusChange(status, jsonResult);
		}

		// This runs after the listener has seen SPEECH_END. The recursive call moves the state to
		// PLAYING_END_TONE, and the completion posts PLAY_END_TONE_END only if that state still
		// holds. After a reset, mConfig is null, so no tone plays.
		if (status == CLIENT_STATUS_SPEECH_END && mConfig != null
				&& mConfig.isEndSoundEnabled) {
			mEndTonePlayer = MediaPlayer.create(mContext,
					mConfig.endSoundResource);
			mEndTonePlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Only the player currently held clears the field, but every player
							// that completes is stopped and released.
							if (mp == mEndTonePlayer) {
								if (mHandler != null
										&& mRecognitionStatus == RECOGNITION_STATUS_PLAYING_END_TONE) {
									mHandler.obtainMessage(CLIENT_STATUS_PLAY_END_TONE_END).sendToTarget();
								}
								mEndTonePlayer = null;
							}
							mp.stop();
							mp.release();
						}
					});
			mEndTonePlayer.start();
			handleClientStatus(CLIENT_STATUS_PLAY_END_TONE_START);
		}
	}

	/**
	 * Reached only from the Handler after its listener check. onError fires first;
	 * CLIENT_STATUS_ERROR then resets the session and sends the listener one more status change.
	 */
	private void handleError(int errorType, int errorCode) {
		if (errorType == NETWORK_ERROR_TYPE) {
			mNetworkStatus = NETWORK_ERROR;
		}

		mVoiceClientStatusChangeListener.onError(errorType, errorCode);
		handleClientStatus(CLIENT_STATUS_ERROR);
	}

	/**
	 * Only START and FINISH are handled, so NETWORK_STATUS_PACKAGE_FINISH and other codes are
	 * ignored. FINISH goes on to CLIENT_STATUS_FINISH, which delivers the JSON result and resets.
	 */
	private void handleNetworkStatus(int what, Bundle param) {
		if (what == NETWORK_STATUS_START) {
			mNetworkStatus = NETWORK_STARTED;
			mVoiceClientStatusChangeListener
					.onNetworkStatusChange(what, null);
		} else if (what == NETWORK_STATUS_FINISH) {
			LogUtil.d(TAG,
					"handleNetworkStatus, network NETWORK_STATUS_FINISH, end");
			mNetworkStatus = NETWORK_FINISHED;
			mVoiceClientStatusChangeListener
					.onNetworkStatusChange(what, null);
			handleClientStatus(CLIENT_STATUS_FINISH);
		}
	}

	/**
	 * The context from the first call is kept. Later calls return the same instance whatever
	 * context they pass, until releaseInstance.
	 */
	public static VoiceRecognitionClient getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new VoiceRecognitionClient(context);
		}
		return sInstance;
	}

	/**
	 * call it when onDestroy of your outer class.
	 */
	public static void releaseInstance() {
		// Cancels any session, then clears the context, so a start on a kept reference returns
		// START_WORK_RESULT_RELEASED.
		if (sInstance != null) {
			sInstance.stopVoiceRecognition();
			sInstance.mContext = null;
			sInstance = null;
		}
	}

	public boolean isCanRecord() {
		return true;
	}

	public int startVoiceRecognition(
			VoiceClientStatusChangeListener voiceClientStatusChangeListener,
			VoiceRecognitionConfig config) {
		return startVoiceRecognition(voiceClientStatusChangeListener, config,
				null);
	}

	/**
	 * The checks run in a fixed order that decides which code is returned; for example, a null
	 * config with no network gives START_WORK_RESULT_NULL_LISTENER. START_WORK_RESULT_WORKING only
	 * means the tone or the engine was started; outcomes arrive later through the listener.
	 */
	public int startVoiceRecognition(
			VoiceClientStatusChangeListener voiceClientStatusChangeListener,
			VoiceRecognitionConfig config, DataUploader dataUploader) {
		mServerResultList = null;
		int retCode = START_WORK_RESULT_WORKING;
		if (mContext == null) {
			return START_WORK_RESULT_RELEASED;
		}

		if (voiceClientStatusChangeListener == null || config == null) {
			return START_WORK_RESULT_NULL_LISTENER;
		}
		if (isCanRecord() == false) {
			return START_WORK_RESULT_RECORDER_UNUSABLE;
		}

		if (mRecognitionStatus != RECOGNITION_STATUS_IDLE) {
			return START_WORK_RESULT_RECOGNITING;
		}

		if (!ConnectManager.isNetworkConnected(mContext)) {
			return START_WORK_RESULT_NET_UNUSABLE;
		}

		mConfig = config;
		this.mVoiceClientStatusChangeListener = voiceClientStatusChangeListener;
		mVREngine.setListener(mVoiceProcessListener);

		if (dataUploader == null) {
			if (android.os.Build.VERSION.SDK_INT < 5) {
				mDataUploader = new DataPosterVersioned16(mContext, config);
			} else {
				mDataUploader = new DataPoster(mContext, config);
			}
		} else {
			mDataUploader = dataUploader;
		}

		// The uploader posts its network statuses to the same Handler, tagged with itself.
		mDataUploader.setHandler(mHandler);

		// The engine does not start until the tone completes. If the session is cancelled during
		// the tone, the state is IDLE by then, so the completion skips the engine start.
		if (config.isBegineSoundEnabled) {
			mBeginTonePlayer = MediaPlayer.create(mContext,
					config.beginSoundResource);
			mBeginTonePlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (mBeginTonePlayer == mp) {
								if (mVREngine != null
										&& mRecognitionStatus == RECOGNITION_STATUS_PLAYING_BEGINE_TONE) {
									mVREngine.start(mContext, mConfig);
									mHandler.obtainMessage(
											CLIENT_STATUS_PLAY_BEGINE_TONE_END)
											.sendToTarget();
								}
								mBeginTonePlayer = null;
							}
							mp.stop();
							mp.release();
						}
					});
			mBeginTonePlayer.start();
			handleClientStatus(CLIENT_STATUS_PLAY_BEGINE_TONE_START);
		} else {
			// Without a tone, the state goes straight to STARTED; the later
			// CLIENT_STATUS_START_RECORDING message keeps it there.
			if (mVREngine != null) {
				mVREngine.start(mContext, config);
				mRecognitionStatus = RECOGNITION_STATUS_STARTED;
			}
		}
		return retCode;
	}

	/**
	 * Accepted only while recording or hearing speech. The engine's final voice state then arrives
	 * through onVoiceProcessed.
	 */
	public int speakFinish() {
		int retCode = SPEAK_FINISH_RESULT_OK;
		if (mRecognitionStatus != RECOGNITION_STATUS_STARTED
				&& mRecognitionStatus != RECOGNITION_STATUS_SPEECH_STARTED) {
			return SPEAK_FINISH_RESULT_ILLEGAL_STATE;
		}

		if (mVREngine != null) {
			mVREngine.speakingFinished();
		}
		return retCode;
	}

	/**
	 * 停止语音识别并回收所有资源，会以CLIENT_STATUS_USER_CANCELED回调onClientStatusChange。
	 */
	public void stopVoiceRecognition() {
		handleClientStatus(CLIENT_STATUS_USER_CANCELED);
	}

	/**
	 * Synchronized together with postData, so the uploader cannot be cleared in the middle of a
	 * data hand-off. If a transfer had started, the listener still gets NETWORK_STATUS_FINISH,
	 * which requires the listener to be set whenever the state is NETWORK_STARTED.
	 */
	private synchronized void stopPostingData() {
		if (mDataUploader != null) {
			mDataUploader.stop();
			if (mNetworkStatus == NETWORK_STARTED) {
				mNetworkStatus = NETWORK_FINISHED;
				mVoiceClientStatusChangeListener.onNetworkStatusChange(
						NETWORK_STATUS_FINISH, null);
			}
			mDataUploader = null;
		}
	}


	public String getLibVer() {
		return "1.0.1.21";
	}

	// VAD: (0 ~ 5000)
	private static final int MAX_POWER = 5000;
	private static final int HUNDRED = 100;
	/**
	 * Written by the engine callback and reset to 0 by reset.
	 */
	long mLatestPower;

	/**
	 * 当前音量大小0~100
	 */
	public long getCurrentDBLevelMeter() {
		// Clamps to 5000, then divides by 50. For example, 2600 gives 52, 7000 gives 100, and
		// anything below 50 gives 0.
		long power = mLatestPower;
		power = power > MAX_POWER ? MAX_POWER : power;
		power = power / (MAX_POWER / HUNDRED);
		return power;
	}

	private MyVoiceProcessListener mVoiceProcessListener = new MyVoiceProcessListener();

	private class MyVoiceProcessListener implements
			VoiceProcessEngine.VoiceProcessStatuseListener {
		@Override
		public void onVoiceProcessed(int voiceState, int lastVoiceState,
				byte[] data, int size) {
			if (mVoiceClientStatusChangeListener == null) { // 保护一下，主要是防止多线程问题。
				return;
			}
			// 下边数据在size>0即有数据时，才进行copy数据等操作。
			// 主要是为了防止把很长的无效音频发送到server，导致上传流量浪费及server差错率高的问题。
			byte[] udpData = null;
			// Only the first size bytes are copied, so later reuse of the engine's buffer does not
			// affect data handed to the uploader.
			if (size > 0) {
				udpData = new byte[size];
				System.arraycopy(data, 0, udpData, 0, size);
			}
			int clientStatus = CLIENT_STATUS_NONE;
			// 引擎状态值与客户端状态的对应关系见下方switch
			boolean isLastData = (voiceState == 2 || voiceState == 5);
			// For example, lastVoiceState 1 followed by voiceState 0 sets isSentenceEnd. The chunk
			// is posted with that flag, and because 0 maps to CLIENT_STATUS_NONE, no message is
			// sent.
			boolean isSentenceEnd = (voiceState == 0 && lastVoiceState == 1);
			LogUtil.d(TAG, "onVoiceProcessed, data="
					+ ((udpData == null) ? 0 : udpData.length)
					+ ", isSentenceEnd/isLastData=" + isSentenceEnd + "|"
					+ isLastData);
			if (size > 0) {
				postData(udpData, isSentenceEnd, isLastData);
			} else if (isLastData) {
				postData(null, false, true);
			}

			// Only state changes produce messages. States 3 and 4 map to client-error codes, which
			// the Handler routes to handleError. The data is attached as msg.obj, but the Handler
			// reads only msg.what for client statuses.
			if (voiceState != lastVoiceState) {
				switch (voiceState) {
				case 0:
					clientStatus = CLIENT_STATUS_NONE;
					break;
				case 1:
					clientStatus = CLIENT_STATUS_SPEECH_START;
					break;
				case 2:
					clientStatus = CLIENT_STATUS_SPEECH_END;
					break;
				case 3:
					clientStatus = ERROR_CLIENT_NO_SPEECH;
					break;
				case 4:
					clientStatus = ERROR_CLIENT_TOO_LONG;
					break;
				case 5:
					clientStatus = CLIENT_STATUS_SPEECH_END;
					break;
				default:
					break;
				}

				if (clientStatus != CLIENT_STATUS_NONE) {
					mHandler.obtainMessage(clientStatus, udpData)
							.sendToTarget();
				}
			}
		}

		@Override
		public void onRecordingStart(boolean success) {
			// A failure becomes a recorder error, which handleError turns into CLIENT_STATUS_ERROR
			// and a reset.
			if (success) {
				mHandler.obtainMessage(CLIENT_STATUS_START_RECORDING)
						.sendToTarget();
			} else {
				mHandler.obtainMessage(ERROR_RECORDER_UNAVAILABLE)
						.sendToTarget();
			}
		}

		@Override
		public void onVoicePowerComputed(long voicePower) {
			mLatestPower = voicePower;
		}

		@Override
		public void onError(int error) {
			// The engine's code is posted as msg.what, so the Handler routes it by its type bits
			// like any other status.
			mHandler.obtainMessage(error).sendToTarget();
		}
	}

	/**
	 * Data arriving after stopPostingData has cleared the uploader is dropped.
	 */
	private synchronized void postData(byte[] data, boolean isSentenceEnd,
			boolean isVoiceEnd) {
		if (mDataUploader != null) {
			mDataUploader.onReceiveData(data, isSentenceEnd, isVoiceEnd);
		}
	}
	
	/**
	 * Index is 1-based. It is ignored when upload is off, when it is at most 0, when
	 * mServerResultList is null, or when it exceeds the list size. For example, index 3 records
	 * "3", and index 7 with seven or more results records the seventh result's text.
	 */
	public void setUserSelection(int resutlIndex) {
		if(!isOpenResultToServer() ||
				resutlIndex <= 0) {
			return;
		}
		
		if(mServerResultList != null) {
			if(resutlIndex > mServerResultList.size()) {
				return;
			}
			
			if(resutlIndex > NUM_USER_DATA_SERVER_SAVED) {
				StatisticProcessor.getInstance().addUserStastistic(mContext,
						mServerUniqueID, mServerResultList.get(resutlIndex - 1));
			} else {
				StatisticProcessor.getInstance().addUserStastistic(mContext,
						mServerUniqueID, resutlIndex + "");
			}
		}
	}

	/**
	 * Defaults to false when the preference has never been set.
	 */
	public boolean isOpenResultToServer() {
		return PreferenceSetting
				.getBoolean(mContext, Constants.BDVR_IS_OPEN_RESULT_TO_SERVER_MD5,
						false);
	}
	
	/**
	 * 设置是否将识别结果上传到服务器，关闭时删除所有已保存的统计文件。
	 */
	public void setOpenResultToServer(boolean isOpenResultToServer) {
		PreferenceSetting
		.setBoolean(mContext, Constants.BDVR_IS_OPEN_RESULT_TO_SERVER_MD5,
				isOpenResultToServer);
		
		if(! isOpenResultToServer) {
			StatisticProcessor.getInstance().deletaeAllFile(mContext);
		}
	}
}
