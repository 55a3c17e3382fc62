/*
 * Wraps a native offline speech engine for Android, covering licence checks, model loading,
 * decoding and wake-word detection. Instances share static state: a reference count, one decoder
 * slot, and flags recording whether the common recogniser and the wake-up engine are loaded. The
 * expected order is construct, optionally set paths and data source, call init, then
 * startDecoding, feed audio through detectVoice and decode or decodeAlways, then stopDecoding. The
 * static destroy frees the native engine only when the last constructed instance releases its
 * reference. Native results come back as text or zero-padded byte rows, which are turned into
 * RecognitionResultData holding a score and the recognised text.
 */
package com.baidu.android.speech.asr.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.speech.asr.languagepack.LanguagePack;
import com.baidu.android.speech.asr.languagepack.LanguagePackManager;
import com.baidu.android.speech.asr.slotdata.ISlotDataSource;
import com.baidu.android.speech.asr.engine.RecognitionResultData;
import com.baidu.android.speech.asr.engine.ResManager;
import com.baidu.android.speech.asr.stat.StatThread;
import com.baidu.android.speech.asr.util.AsrLog;
import com.baidu.android.utils.stat.AsrUtils;
import com.baidu.speech.easr.easrNativeJni;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class LocalSpeechRecognitionCore {
	private static final String LOGTAG = "SpeechRecognitionCore";
	private static final int SAMPLE_RATE_16K = 16000;
	/**
	 * Width in bytes of each result row handed to the native decoders; textLength stops at the
	 * first zero byte inside it.
	 */
	private static final int SEG_NUM = 1000;
	private String soPath;
	private String packPath;

	/**
	 * Static, so every instance competes for the same slots; acquireDecoderId and releaseDecoderId
	 * only ever use index 0, so at most one decoding session runs at a time.
	 */
	private static int[] decoderSlots = new int[5]; // 解码器占用标记
	/**
	 * Holds -1 when this instance owns no decoder; otherwise it is the slot handed out by
	 * acquireDecoderId, which is always 0.
	 */
	private int currentDecoderId = -1;
	private ResManager dataSource;
	private Context appContext;
	/**
	 * Counts live instances; the constructor increments it and destroy decrements it, and the
	 * native engine is freed only when it falls back to zero.
	 */
	private static int refCount = 0;
	/**
	 * Guards native initialisation in init and the native Free in destroy, so they cannot run at
	 * the same time.
	 */
	private static Object lock = new Object();
	private static volatile boolean commonInitialized = false;
	private static volatile boolean wakeUpInitialized = false;
	private LanguagePackManager languagePackManager;

	public LocalSpeechRecognitionCore(final Context context) {
		acquireRef();
		AsrLog.debug(LOGTAG, "LocalSpeechRecognitionCore refCount: " + refCount);
		// Default library path for the wake-up engine; setSoPath can replace it, but only before
		// init reads it.
		soPath = AsrUtils.getAsrLibDir(context) + "libw_s_1.so";
		appContext = context.getApplicationContext();
		languagePackManager = LanguagePackManager
				.getInstance(context);
	}

	public final void setPackPath(final String packPath) {
		this.packPath = packPath;
	}

	public final void setSoPath(final String soPath) {
		this.soPath = soPath;
	}

	/**
	 * 初始化
	 * 
	 * @return 0表示有授权; 其他值为授权错误码
	 */
	public final int init(final boolean availableNeedReset,
			final Bundle bundle) {
		// The licence is checked on every call and outside the lock, so a failed check returns its
		// code before any native state is touched.
		int authStatus = checkAuth(appContext);
		AsrLog.debug(LOGTAG, "init auth " + authStatus);
		if (authStatus != 0) {
			Log.w(LOGTAG, "Authorized error:" + authStatus);
			return authStatus;
		}
		synchronized (lock) {
			// Sample rate picks the native mode: 16000 gives mode 2, and anything else, including
			// the 8000 default, gives mode 1. This runs before the early returns, so every init
			// call resets the mode.
			int sampleRate = bundle.getInt("audio.sample.rate", 8000);
			AsrLog.debug(LOGTAG, "sample rate " + sampleRate);
			if (sampleRate == SAMPLE_RATE_16K) {
				easrNativeJni.SetSampleRateMode(2);
			} else {
				easrNativeJni.SetSampleRateMode(1);
			}

			// Reinitialisation is skipped: an already loaded wake-up engine is just reset, and an
			// already loaded common recogniser only rebuilds user slots when no decoding session
			// holds the decoder.
			if (availableNeedReset) {
				if (wakeUpInitialized) {
					easrNativeJni.WakeUpReset();
					return authStatus;
				}
			} else if (commonInitialized) {
				if (!isDecoderInUse()) {
					buildSlots();
				}
				return authStatus;
			}
			// An explicit setPackPath wins; otherwise the pack is looked up by the requested
			// language, falling back to a fixed default tag. If no pack is found, packPath stays
			// null.
			if (packPath == null) {
				String language = bundle
						.getString("android.speech.extra.LANGUAGE");
				if (TextUtils.isEmpty(language)) {
					language = "cmn-Hans-CN";
				}
				LanguagePack pack = languagePackManager.getPack(language);
				if (pack != null) {
					packPath = pack.getPath();
				}
			}

			int buildNetResult;

			// availableNeedReset为true时候初始化唤醒引擎
			if (availableNeedReset) {
				ArrayList<String> list = bundle
						.getStringArrayList("com.baidu.easr.WAKE_UP_WORDS");
				// Wake words are joined with single spaces, for example ["hi","ok"] becomes "hi
				// ok"; a missing list yields an empty string.
				String slotData = joinWords(list);
				AsrLog.debug(LOGTAG, "setWakeUpSlotData slotData: " + slotData);
				int wakeupMode = bundle.getInt("com.baidu.easr.WAKE_UP_MODE", 3);
				AsrLog.debug(LOGTAG, "wakeupMode: " + wakeupMode);
				buildNetResult = easrNativeJni.WakeUpInitial(slotData, soPath,
						wakeupMode);
				AsrLog.debug(LOGTAG, "easrNativeJni.WakeUpInitial result: "
						+ buildNetResult);
			} else {
				int ret = easrNativeJni.Initial(packPath + ":f_5", packPath
						+ ":f_6", packPath + ":f_3", packPath + ":f_4", false);
				AsrLog.debug(LOGTAG, "easrNativeJni.Initia ret: " + ret);
				// Language models and slot files are read only when the core Initial call returned
				// 0; the optional incremental model is loaded only if its file exists.
				if (ret == 0) {
					String zipPath = packPath + ":f_a";
					String zipPathInc = packPath + ":f_a_n";
					String slotDataPath = packPath + ":f_b";
					String slotDataLinkPath = packPath + ":f_c";
					easrNativeJni.ReadLM(zipPath, "$zi_LM_LOOP", false);
					if (easrNativeJni.ExistFile(zipPathInc)) {
						easrNativeJni.ReadLM(zipPathInc, "$num_LM_CORE",
								false);
					}
					easrNativeJni.ReadSlot(slotDataPath);
					easrNativeJni.ReadSlotLink(slotDataLinkPath);
				}
				// Navigation n-gram resources and user slots are loaded only while no decoding
				// session is active; the return values of both calls are ignored here.
				if (!isDecoderInUse()) {
					loadNgramModel();
					buildSlots();
				}
				// The net is built after models and slots are loaded. If a command file exists,
				// its result replaces the BuildNet result, although init still returns only the
				// auth status.
				buildNetResult = easrNativeJni.BuildNet(-1, packPath + ":f_1");
				AsrLog.debug(LOGTAG, "BuildNet ret: " + buildNetResult);
				final String regexFile = packPath + ":f_2";
				if (easrNativeJni.ExistFile(regexFile)) {
					buildNetResult = easrNativeJni.ReadCmdFile(regexFile);
					AsrLog.debug(LOGTAG, "ReadCmdFile return: " + buildNetResult);
				}
			}
			// The flag is set even when the native calls reported errors, so a later init takes
			// the early-return path.
			if (availableNeedReset) {
				wakeUpInitialized = true;
			} else {
				commonInitialized = true;
			}

			return authStatus;
		}

	}

	/**
	 * 校验授权。 成功: 0 重新获取授权后校验失败: 1 无法获取授权: 2
	 */
	public static int checkAuth(final Context appContext) {
		// Return codes: 0 means a valid licence, 1 means a freshly fetched licence still failed
		// verification, and 2 means no licence could be obtained.
		int rc = 0;
		String licencePath = AsrUtils.getLicencePath(appContext);

		File tempPath = new File(licencePath);
		final String cuid = AsrUtils.getWiseCuid(appContext);
		// The licence is first copied locally with saveLicence, and only if the file is still
		// missing is it fetched through GetLicense. A negative fetch result ends the check with 2,
		// while 0 or more continues to verification.
		if (!tempPath.exists()) {
			AsrUtils.saveLicence(appContext);
			AsrLog.debug(LOGTAG, "check licenseFromAssetsToAppPath");
		}

		if (!tempPath.exists()) {
			String statHeader = AsrUtils.getStatHeader(appContext, null);
			int result = easrNativeJni.GetLicense(appContext, "", cuid,
					statHeader, licencePath);
			AsrLog.debug(LOGTAG, "easrNativeJni.GetLicense len " + result
					+ ", cuid: " + cuid + ", stat: " + statHeader);
			if (result < 0) {
				rc = 2;
				return rc;
			}
		}
		// The licence is read into a 1024-byte buffer. VerifyLicense fills the 32-byte buffer with
		// the app id, which ends with the marker "end".
		byte[] appIdBuf = new byte[32];
		byte[] buf = new byte[1024];
		int bufLen = AsrUtils.readFileInto(licencePath, buf);
		String logDir = appContext.getFilesDir().getAbsolutePath();
		AsrLog.debug(LOGTAG, "logDir: " + logDir);
		int authRet = easrNativeJni.VerifyLicense(appContext, "", cuid, buf,
				bufLen, appIdBuf, logDir);
		// Converted with the platform default charset. For example, bytes "12345end" followed by
		// zeros give the id "12345", which is passed to a started StatThread; without the marker
		// nothing is started.
		String appIdStr = new String(appIdBuf);

		int aidEndIndex = appIdStr.indexOf("end");
		if (aidEndIndex != -1) {
			String aidValue = appIdStr.substring(0, aidEndIndex);

			StatThread appIdUploader = new StatThread(appContext, aidValue);
			appIdUploader.start();
		}
		AsrLog.debug(LOGTAG, "easrNativeJni.VerifyLicense authRet " + authRet
				+ ", appIdStr: " + appIdStr);

		// Verification failed, so the licence is fetched again and re-verified once. A positive
		// fetch followed by a non-negative verify gives 0, a failed second verify gives 1, and a
		// fetch of 0 or less gives 2.
		if (authRet < 0) {
			String statHeader = AsrUtils.getStatHeader(appContext, null)
					.toString();
			int result = easrNativeJni.GetLicense(appContext, "", cuid,
					statHeader, licencePath);
			AsrLog.debug(LOGTAG, "easrNativeJni.GetLicense3 len " + result
					+ ", cuid: " + cuid + ", stat: " + statHeader);
			if (result > 0) {
				bufLen = AsrUtils.readFileInto(licencePath, buf);
				int auth = easrNativeJni.VerifyLicense(appContext, "", cuid,
						buf, bufLen, appIdBuf, logDir);
				AsrLog.debug(LOGTAG, "easrNativeJni.VerifyLicense2 authRet " + auth);
				if (auth >= 0) {
					rc = 0;
					return rc;
				}
				rc = 1;
				return rc;
			}
			// 无恢复手段
			rc = 2;
			return rc;

		}
		rc = 0;

		return rc;
	}

	public final void setDataSource(final ResManager dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * 加载N-gram语言模型
	 */
	private boolean loadNgramModel() {
		// Locks on this instance, not on the static lock. It returns true only when LoadRes
		// returns 0, and false when there is no data source or no navigation data.
		synchronized (this) {
			boolean isSuccess = false;
			if (null == dataSource) {
				return false;
			}

			ResManager.NavData ngramModelConfig = dataSource.getNavigationData();
			if (null == ngramModelConfig) {
				return false;
			}
			int ret = easrNativeJni.LoadRes(ngramModelConfig.navLmfile,
					"$ngram_LM_LOOP_CORE",
					ngramModelConfig.navSlotfile, ngramModelConfig.navSlotlinkfile);
			AsrLog.debug(LOGTAG, "easrNativeJni.LoadRes ret: " + ret);
			isSuccess = ret == 0;
			return isSuccess;
		}
	}

	/**
	 * 用户设置的slot资料配置
	 */
	private int buildSlots() {
		// Builds a text block for each named source: "$name=" on one line, each non-empty item on
		// its own line, then ";". For example, type "contact" with ["Tom",""] gives
		// "$contact=\nTom\n;\n". A source with no data gets a fixed placeholder line instead, and
		// sources with a null or empty name are skipped.
		synchronized (this) {
			if (null == dataSource) {
				return 0;
			}
			int count = 0;
			String slotData = "";
			List<ISlotDataSource> list = dataSource.getSlotData();
			if (null != list) {
				for (int i = 0; i < list.size(); i++) {
					ISlotDataSource dataSource = list.get(i);
					if (null != dataSource) {
						String name = dataSource.getDataType();
						List<String> data = dataSource.getData();
						if (!TextUtils.isEmpty(name)) {
							if (null != data && data.size() > 0) {
								slotData += "$" + name + "=\n";
								for (int j = 0; j < data.size(); j++) {
									String item = data.get(j);
									if (!TextUtils.isEmpty(item)) {
										slotData += (item + "\n");
									}
								}
								slotData += ";\n";
							} else {
								slotData += "$" + name + "=\n";
								slotData += "示例离线语音识别\n";
								slotData += ";\n";
							}
						}
					}
				}
			}
			AsrLog.debug(LOGTAG, "setSlotData slotData: " + slotData);
			// Nothing is sent when no source produced text, and 0 is returned. The length passed
			// is the Java character count of the block.
			if (!TextUtils.isEmpty(slotData)) {
				count = easrNativeJni.BuildSlot(slotData, slotData.length());
				AsrLog.debug(LOGTAG, "easrNativeJni.BuildSlot count: " + count);
			}
			return count;
		}
	}

	/**
	 * 申请解码器，初始化VAD与解码器并设置场景
	 */
	public final boolean startDecoding(final int[] scenario,
			final boolean noVad, final float maxSpeechSec,
			final float maxSpeechPauseSec) {
		AsrLog.debug(LOGTAG, "00000000000 startDecoding setScenarios: " + scenario
				+ ", mCurDecorerId: " + currentDecoderId);
		// If the slot is taken, the method returns false without calling any native code and
		// leaves currentDecoderId unchanged.
		int newDecorerId = acquireDecoderId();
		AsrLog.debug(LOGTAG, "now get mCurDecorerId: " + currentDecoderId
				+ ", newDecorerId " + newDecorerId);
		if (newDecorerId >= 0) {
			currentDecoderId = newDecorerId;
			// The VAD shares the decoder's id, and -1 disables it. VAD limits are applied only
			// when VAD is enabled and both limits are positive.
			int currentVadId = currentDecoderId;
			if (!noVad && maxSpeechSec > 0 && maxSpeechPauseSec > 0) {
				easrNativeJni.InitialVAD(currentDecoderId, maxSpeechSec,
						maxSpeechPauseSec);
				AsrLog.debug(LOGTAG, "InitialVAD maxSpeechSec: " + maxSpeechSec
						+ ", maxSpeechPauseSec: " + maxSpeechPauseSec);
			}
			if (noVad) {
				currentVadId = -1;
				AsrLog.debug(LOGTAG, "VAD disabled, set VAD id =" + currentVadId);
			}
			easrNativeJni.InitialDecoder(currentDecoderId, currentVadId, 2000,
					15000.0);
			// ResetVAD also runs when VAD is enabled but the limits were not positive, so
			// InitialVAD was skipped in this call.
			if (!noVad) {
				easrNativeJni.ResetVAD(currentVadId);
			}
			easrNativeJni.ResetDecoder(currentDecoderId);
			// The first scenario gets flag 0 and every later one gets flag 1. For example, {3,7}
			// gives SetCurrNetTreeID(0,3,0) then SetCurrNetTreeID(0,7,1).
			for (int scenarioIndex = 0; scenarioIndex < scenario.length; scenarioIndex++) {
				int localScenario = scenario[scenarioIndex];
				easrNativeJni.SetCurrNetTreeID(currentDecoderId, localScenario,
						scenarioIndex == 0 ? 0 : 1);
			}
		}
		return newDecorerId >= 0;
	}

	public final void stopDecoding() {
		AsrLog.debug(LOGTAG, "222222222222222 stopDecoding mCurDecorerId: "
				+ currentDecoderId);
		// A repeated stop passes -1, which the range check in releaseDecoderId ignores.
		releaseDecoderId(currentDecoderId);
		currentDecoderId = -1;
	}

	public final int detectVoice(final short[] pcm, final int pcmLength,
			final boolean last) {
		AsrLog.debug(LOGTAG, "VADDetect mCurDecorerId: " + currentDecoderId);
		int ret = easrNativeJni.VADDetect(currentDecoderId, pcm, pcmLength,
				last);
		AsrLog.debug(LOGTAG, "VADDetect ret: " + ret);
		// Status codes: 3 when VADDetect returns -4, 2 once both speech start and end are
		// detected, 1 when only the start is detected, and 4 when no speech has been detected yet.
		if (ret == -4) {
			return 3;
		}

		int vadst = easrNativeJni.GetVadSt(currentDecoderId);
		if (vadst > 0) {
			int vaded = easrNativeJni.GetVadEd(currentDecoderId);
			if (vaded > 0) {
				AsrLog.debug(LOGTAG, "detect speech end ");
				return 2;
			} else {
				AsrLog.debug(LOGTAG, "detect speech begin ");
				return 1;
			}
		}
		return 4;
	}

	/**
	 * 执行语音识别
	 */
	public final RecognitionResultData decode(final short[] buffer,
			final int bufferSize, final boolean isLastDecode,
			final int expectNum) {
		AsrLog.debug(LOGTAG, "decode mCurDecorerId: " + currentDecoderId
				+ ", expectNum " + expectNum);
		RecognitionResultData recognitionResult = null;
		// expectNum rows of SEG_NUM bytes that the native Decode fills with zero-padded UTF-8
		// candidates; count reports how many rows hold results.
		final byte[][] value = new byte[expectNum][SEG_NUM];
		int count = easrNativeJni.Decode(currentDecoderId, buffer, bufferSize,
				value, expectNum, isLastDecode);
		AsrLog.debug(LOGTAG, "decode count:" + count);
		// A negative count means the utterance is still in progress. The partial sentence is
		// returned with final=false, or null when it is empty or has no space.
		if (count < 0) {
			String immeStr = easrNativeJni.GetImmeSentence(currentDecoderId);
			AsrLog.debug(LOGTAG, "immeStr: " + immeStr);
			if (!TextUtils.isEmpty(immeStr)) {
				float[] scores = null;
				ArrayList<String> recognitionResults = new ArrayList<String>();
				List<String> str = splitAtSpace(immeStr);
				if (null != str && str.size() >= 2) {
					scores = new float[1];
					try {
						scores[0] = Float.parseFloat(str.get(0));
					} catch (NumberFormatException e) {
						AsrLog.error(LOGTAG, "e " + e);
					}
					recognitionResults.add(str.get(1));
					recognitionResult = new RecognitionResultData(
							recognitionResults, scores, false);
				}
			}
		} else if (count > 0) {
			ArrayList<String> recognitionResults = new ArrayList<String>();
			float[] scores = new float[count];
			String sen;
			// Each row is decoded up to its first zero byte. Only the first row is split into
			// score and text, for example "-12.5 hello world" gives -12.5 and "hello world"; the
			// other rows keep their raw text and a score of 0.
			for (int i = 0; i < count; i++) {
				sen = null;
				try {
					sen = new String(value[i], 0, textLength(value[i]), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				AsrLog.debug(LOGTAG, "sen: " + sen);
				if (i == 0) {
					List<String> str = splitAtSpace(sen);
					if (null != str && str.size() >= 2) {
						try {
							scores[0] = Float.parseFloat(str.get(0));
						} catch (NumberFormatException e) {
							AsrLog.error(LOGTAG, "e " + e);
						}
						sen = str.get(1);
					}
				}

				recognitionResults.add(sen);
			}
			recognitionResult = new RecognitionResultData(recognitionResults,
					scores, true);
		} else {
			// When count is 0, the current sentence is reported as final. If it cannot be split,
			// the result holds an empty list and a score of 0.
			ArrayList<String> recognitionResults = new ArrayList<String>();
			float[] scores = new float[1];
			String immeStr0 = easrNativeJni.GetImmeSentence(currentDecoderId);
			AsrLog.debug(LOGTAG, "immeStr0: " + immeStr0);
			List<String> str0 = splitAtSpace(immeStr0);
			if (null != str0 && str0.size() >= 2) {
				try {
					scores[0] = Float.parseFloat(str0.get(0));
				} catch (NumberFormatException e) {
					AsrLog.error(LOGTAG, "e " + e);
				}
				recognitionResults.add(str0.get(1));
			}
			recognitionResult = new RecognitionResultData(recognitionResults,
					scores, true);

		}
		return recognitionResult;
	}

	public final RecognitionResultData decodeAlways(final short[] pcm,
			final int pcmLength, final boolean last) {
		RecognitionResultData recognitionResult = null;
		String decodeAlwaysStr = easrNativeJni.DecodeAlways(currentDecoderId,
				pcm, pcmLength, last);
		// A non-empty DecodeAlways string is reported as a final result; otherwise the partial
		// sentence is returned with final=false. Either way the result is null when the text has
		// no space.
		if (!TextUtils.isEmpty(decodeAlwaysStr)) {
			AsrLog.debug(LOGTAG, "DecodeAlways str: " + decodeAlwaysStr);
			if (!TextUtils.isEmpty(decodeAlwaysStr)) {
				float[] scores = null;
				ArrayList<String> recognitionResults = new ArrayList<String>();
				List<String> str = splitAtSpace(decodeAlwaysStr);
				if (null != str && str.size() >= 2) {
					scores = new float[1];
					try {
						scores[0] = Float.parseFloat(str.get(0));
					} catch (NumberFormatException e) {
						AsrLog.error(LOGTAG, "e " + e);
					}
					recognitionResults.add(str.get(1));
					recognitionResult = new RecognitionResultData(
							recognitionResults, scores, true);
				}
			}
		} else {
			String immeStr = easrNativeJni.GetImmeSentence(currentDecoderId);
			AsrLog.debug(LOGTAG, "immeStr: " + immeStr);
			if (!TextUtils.isEmpty(immeStr)) {
				float[] scores = null;
				ArrayList<String> recognitionResults = new ArrayList<String>();
				List<String> str = splitAtSpace(immeStr);
				if (null != str && str.size() >= 2) {
					scores = new float[1];
					try {
						scores[0] = Float.parseFloat(str.get(0));
					} catch (NumberFormatException e) {
						AsrLog.error(LOGTAG, "e " + e);
					}
					recognitionResults.add(str.get(1));
					recognitionResult = new RecognitionResultData(
							recognitionResults, scores, false);
				}
			}
		}

		return recognitionResult;
	}

	/**
	 * 执行唤醒识别
	 */
	public static RecognitionResultData wakeUpDecode(final short[] buffer,
			final int bufferSize, final boolean isLastDecode,
			final int expectNum) {
		// Static: it uses the shared wake-up engine instead of a decoder slot, so it needs a prior
		// init with availableNeedReset set to true.
		final byte[][] value = new byte[expectNum][SEG_NUM];

		int count = easrNativeJni.WakeUpDecode(buffer, bufferSize, value,
				expectNum, isLastDecode);
		AsrLog.debug(LOGTAG, "wakeUpDecode decode count:" + count);

		RecognitionResultData recognitionResult = null;

		if (count > 0) {
			ArrayList<String> recognitionResults = new ArrayList<String>();
			float[] scores = new float[count];

			String sen;
			for (int i = 0; i < count; i++) {
				sen = null;
				try {
					sen = new String(value[i], 0, textLength(value[i]), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				AsrLog.debug(LOGTAG, "sen: " + sen);
				recognitionResults.add(sen);
				// Scores come from rank, not from the engine. For count=4 they are 1.0, 0.75, 0.5
				// and 0.25.
				scores[i] = (float) (count - i) / count;
			}
			recognitionResult = new RecognitionResultData(recognitionResults,
					scores, isLastDecode);
		} else {
			// When there are no hits, the result still exists but holds null lists, so callers
			// must check results before use.
			recognitionResult = new RecognitionResultData(null, null, isLastDecode);
		}

		if (Log.isLoggable(LOGTAG, Log.DEBUG)) {
			Log.d(LOGTAG, "wakeUpDecode result:" + recognitionResult.results);
		}
		return recognitionResult;
	}

	/**
	 * 销毁识别引擎
	 */
	public static void destroy() {
		// Each constructed instance should be matched by one destroy call. Only the call that
		// brings the count to zero frees the engine and clears both flags, so the next init
		// reloads everything.
		int ref = releaseRef();
		AsrLog.debug(LOGTAG, "destroy refCount: " + ref);
		if (ref == 0) {
			synchronized (lock) {
				easrNativeJni.Free();
				commonInitialized = false;
				wakeUpInitialized = false;
			}
		}

	}

	/**
	 * Class-level synchronisation, separate from the lock object used in init and destroy.
	 */
	private static synchronized int acquireRef() {
		return ++refCount;
	}

	private static synchronized int releaseRef() {
		return --refCount;
	}

	/**
	 * Reports whether slot 0 is held, which init uses to avoid reloading resources during a
	 * decoding session.
	 */
	private static synchronized boolean isDecoderInUse() {
		if (decoderSlots[0] == 1) {
			return true;
		}
		return false;
	}

	private static synchronized int acquireDecoderId() {
		if (decoderSlots[0] == 0) {
			decoderSlots[0] = 1;
		} else {
			return -1;
		}

		return 0;
	}

	private static synchronized void releaseDecoderId(final int decoderId) {
		AsrLog.debug(LOGTAG, "releaseDecoderId: " + decoderId);
		if (decoderId < decoderSlots.length && decoderId >= 0) {
			decoderSlots[decoderId] = 0;
		}
	}

	/**
	 * Joins the words with single spaces and drops the trailing one. Null entries are appended as
	 * the text "null" by string concatenation.
	 */
	private static String joinWords(final List<String> slotWords) {
		String wordList = "";

		if (slotWords != null && slotWords.size() > 0) {
			for (int i = 0; i < slotWords.size(); i++) {
				String word = slotWords.get(i);
				wordList += word;
				wordList += " ";
			}
			if (wordList.length() > 0) {
				wordList = wordList.substring(0, wordList.length() - 1);
			}
		}
		return wordList;
	}

	/**
	 * Counts bytes up to the first zero, or the full row length when the row has no zero byte.
	 */
	private static int textLength(final byte[] row) {
		int len = 0;
		while (len < row.length && row[len] != 0) {
			len++;
		}
		return len;
	}

	/**
	 * 以空格分隔 第一项置信度 第二项识别结果
	 */
	private static List<String> splitAtSpace(final String str) {
		List<String> ary = new ArrayList<String>();
		if (!TextUtils.isEmpty(str)) {
			int pos = str.indexOf(' ');
			if (pos != -1) {
				// 有空格
				ary.add(str.substring(0, pos)); // 空格前面（置信度）
				ary.add(str.substring(pos + 1, str.length())); // 空格后面
				// （识别结果）
			}
		}
		return ary;
	}
}
