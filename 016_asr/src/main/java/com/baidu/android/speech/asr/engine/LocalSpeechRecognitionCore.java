/*
 * Wraps a native speech engine through static JNI calls. It checks or fetches a license, loads
 * dictionary and model files for either full-sentence recognition or wake-up word spotting, then
 * runs voice-activity detection and decoding on 16-bit audio blocks. Native setup is shared by the
 * whole process, so static flags guarded by a shared lock record which mode is loaded, and a
 * static reference count frees native resources only when the last instance is destroyed.
 * startDecoding hands out a single recognition decoder slot and stopDecoding returns it; detectVad
 * and decode use the instance's current decoder id, so they belong between those two calls.
 * Decoded sentences arrive as fixed-size byte rows trimmed at the first zero byte, and the first
 * candidate's leading score token is split off from its text.
 */
package com.baidu.android.speech.asr.engine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.speech.asr.languagepack.LanguagePack;
import com.baidu.android.speech.asr.languagepack.LanguagePackManager;
import com.baidu.android.speech.asr.slotdata.ISlotDataSource;
import com.baidu.android.speech.asr.stat.StatThread;
import com.baidu.android.speech.asr.util.LogUtils;
import com.baidu.android.utils.stat.AsrUtils;
import com.baidu.speech.easr.easrNativeJni;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulate native C++ classes and Provider the methods by easrNativeJni to get license
 * and init resources and recognition.
 * When recognition, you should call functions in the following order:
 * 1> call startDecoding(int[] scenarios, float maxSpeechSec, float maxSpeechPauseSec);
 * 2> call detectVad(short[] data, int dataSize, boolean isLast);
 * 3> call decode(short[] data , int dataSize, boolean isLast, int sentencesNumExpect);
 * 4> call stopDecoding()
 * when audio stream is done, call stopDecoding().
 */
public class LocalSpeechRecognitionCore {
    private static final String TAG = "SpeechRecognitionCore";

    /**
     * Suffixes appended to the language pack path; initDicAndModel reads the first with ReadLM and
     * the other two with ReadSlot and ReadSlotLink.
     */
    private static final String PRE_REFUSE_FILE = ":f_a";
    private static final String PRE_SLOT_FILE = ":f_b";
    private static final String PRE_SLOT_LINK_FILE = ":f_c";

    /**
     * Recognition file suffixes are appended to the language pack path, while the wake-up
     * constants carry a full file name and are appended to the native library directory.
     */
    private static final String GRAM_SYN_FILE = ":f_1";
    private static final String HMM_SDC_FILE = ":f_3";
    private static final String HMM_MAP = ":f_4";
    private static final String DICT_FILE = ":f_5";
    private static final String USER_DICT_FILE = ":f_6";
    private static final String WAKEUP_DICT_FILE = "libw_s_1.so:f_5";
    private static final String WAKEUP_USER_FILE = "libw_s_1.so:f_6";
    private static final String WAKEUP_MMF_FILE = "libw_s_1.so:f_3";
    private static final String WAKEUP_HMM_MAP_FILE = "libw_s_1.so:f_4";
    private static final String WAKEUP_GRAM_SYN_FILE = "libw_s_1.so:f_1";


    /**
     * Values returned by auth and init; a failed download is reported apart from a failed
     * verification.
     */
    public static final int AUTH_RESULT_OK = 0;
    public static final int AUTH_RESULT_ERROR = 1; // 未授权
    public static final int AUTH_RESULT_ERROR_DOWNLOAD = 2; // 下载失败

    /**
     * 以下是Decorder占位ID，比如当前支持的唤醒和整句识别
     */
    public static final int SCENARIO_WAKEUP = 0;
    /**
     * The only slot in sDecoderIds that the code ever claims; createRecognitionDecoderId hands it
     * out and isDecoding tests it.
     */
    private static final int RECOGNITION_DECODER_ID = 0;

    /**
     * Status codes returned by detectVad.
     */
    public static final int ASR_STATUS_SPEECH_BEGIN = 1;
    public static final int ASR_STATUS_SPEECH_END = 2;
    public static final int ASR_STATUS_SPEECH_SILENT = 3;
    public static final int ASR_STATUS_SPEECH_RECOGNIZING = 4;

    private static final int DECORDER_COUNT = 5;
    /**
     * Per-slot busy flags shared by every instance: 1 means claimed, 0 means free.
     */
    private static int[] sDecoderIds = new int[DECORDER_COUNT];
    /**
     * Count of live instances, raised in the constructor and lowered in destroy, which frees
     * native state when it reaches zero.
     */
    private static int sRefCount = 0;
    private static Object sInitLock = new Object();
    /**
     * These flags are written under sInitLock and let init return early when the requested mode is
     * already loaded.
     */
    private static volatile boolean sIsInited = false;
    private static volatile boolean sIsWakeupInited = false;

    private Context mContext;
    private String mLanguagePack;
    private String mSoResPath;
    /**
     * Slot claimed by this instance's startDecoding, or -1 when none is held.
     */
    private int mCurDecorerId = -1;
    private LanguagePackManager mLanguagePackManager;
    private ResManager mResManager;

    /**
     * The native log level is raised only when the platform log tag is set to DEBUG. Each
     * constructed instance must be paired with one destroy call, because the reference count it
     * adds keeps the native resources alive.
     */
    public LocalSpeechRecognitionCore(Context context) {
        if (Log.isLoggable("easrjni", Log.DEBUG)) {
            easrNativeJni.SetLogLevel(5);
        }
        addRefCount();
        LogUtils.d(TAG, "LocalSpeechRecognitionCore refCount: " + sRefCount);

        // Wake-up resource files are looked up under this library directory.
        mSoResPath = AsrUtils.getAsrLibDir(context);
        mContext = context.getApplicationContext();
        mLanguagePackManager = LanguagePackManager.getInstance(context);
    }

    /**
     * Authorizes first and loads native resources only when the result is AUTH_RESULT_OK. The auth
     * result alone is returned, so a failed initDicAndModel shows only in the log and in the mode
     * flag staying false. In wake-up mode the language pack is still resolved, but file paths come
     * from the library directory.
     */
    public int init(List<String> wakeUpWords, boolean initGMMWakeUp, String language) {
        int authRet = auth(mContext);
        LogUtils.d(TAG, "init auth " + authRet);

        if (authRet == AUTH_RESULT_OK) {
            synchronized (sInitLock) {
                // By operator precedence this reads (recognition loaded and recognition requested)
                // or (wake-up loaded and wake-up requested), so loading one mode does not block
                // loading the other.
                if (sIsInited && !initGMMWakeUp || (sIsWakeupInited && initGMMWakeUp)) {
                    return authRet;
                }
                if (TextUtils.isEmpty(language)) {
                    language = "cmn-Hans-CN";
                }
                // If no pack is found, mLanguagePack keeps its earlier value, which is null on a
                // fresh instance, and recognition file paths are built from it.
                LanguagePack lp = mLanguagePackManager.getPack(language);
                if (lp != null) {
                    mLanguagePack = lp.getPath();
                }
                boolean initOk = initDicAndModel(wakeUpWords, initGMMWakeUp);

                // The flag is set only when native setup succeeded, so a failed setup is retried.
                // Later calls in this mode return early until destroy clears it.
                if (!initOk) {
                    Log.w(TAG, "initDicAndModel failed");
                } else if (initGMMWakeUp) {
                    sIsWakeupInited = true;
                } else {
                    sIsInited = true;
                }
            }
        } else {
            Log.w(TAG, "Authorized error:" + authRet);
        }
        return authRet;
    }

    /**
     * Makes sure a license file exists, verifies it natively, and retries a download once for two
     * specific verification codes. A missing license is first copied from bundled assets and
     * downloaded only if the file still does not exist. Any VerifyLicense result of zero or more
     * counts as success.
     */
    public static int auth(Context mContext) {
        String licenseFilePath = AsrUtils.getLicencePath(mContext);
        File licensePathFile = new File(licenseFilePath);
        String cuid = AsrUtils.getWiseCuid(mContext);
        // VerifyLicense fills this buffer, and the app id is the text before the first "end"
        // marker.
        byte[] appID = new byte[32];
        String stat = null;
        int len = -1;

        if (!licensePathFile.exists()) {
            AsrUtils.saveLicence(mContext);
            LogUtils.d(TAG, "check licenseFromAssetsToAppPath" + len);
        }

        // assets中也没有license时，从服务端获取
        if (!licensePathFile.exists()) {
            stat = AsrUtils.getStatHeader(mContext, null);

            // A negative length from GetLicense is treated as a download failure.
            len = easrNativeJni.GetLicense(mContext, cuid, stat, licenseFilePath);
            LogUtils.d(TAG, "easrNativeJni.GetLicense len " + len + ", cuid: "
                    + cuid + ", stat: " + stat);
            if (len < 0) {
                // 返回值为负，就认为license获取失败
                return AUTH_RESULT_ERROR_DOWNLOAD;
            }
        }

        int authRet = easrNativeJni.VerifyLicense(mContext, cuid, licenseFilePath, appID);
        // The buffer is decoded with the platform default charset; when "end" is found, the text
        // before it is handed to a newly started StatThread on every such call.
        String appIdStr = new String(appID);
        if (appIdStr != null) {
            int index = appIdStr.indexOf("end");
            if (index != -1) {
                String appId = appIdStr.substring(0, index);
                StatThread mStatThread = new StatThread(mContext, appId);
                mStatThread.start();
            }
        }
        LogUtils.d(TAG, "easrNativeJni.VerifyLicense authRet " + authRet + ", appIdStr: "
                + appIdStr);
        if (authRet >= 0) {
            return AUTH_RESULT_OK;
        }

        // 校验失败时重新下载一次license
        if (authRet == -6) {
            // For this code, one fresh download and one more verification are tried; unlike the
            // first download, a length of zero also counts as a download failure here.
            stat = AsrUtils.getStatHeader(mContext, null).toString();
            len = easrNativeJni.GetLicense(mContext, cuid, stat, licenseFilePath);
            LogUtils.d(TAG, "easrNativeJni.GetLicense2 len " + len + ", cuid: "
                    + cuid + ", stat: " + stat);
            if (len > 0) {
                authRet = easrNativeJni.VerifyLicense(mContext, cuid, licenseFilePath, appID);
                LogUtils.d(TAG, "easrNativeJni.VerifyLicense3 authRet " + authRet);
                if (authRet >= 0) {
                    return AUTH_RESULT_OK;
                } else {
                    return AUTH_RESULT_ERROR;
                }
            } else {
                return AUTH_RESULT_ERROR_DOWNLOAD;
            }
        } else if (authRet == -5) {
            // 重新下载license后再校验一次
            stat = AsrUtils.getStatHeader(mContext, null).toString();
            // This code gets the same single download-and-verify retry as the previous branch.
            len = easrNativeJni.GetLicense(mContext, cuid, stat, licenseFilePath);
            LogUtils.d(TAG, "easrNativeJni.GetLicense3 len " + len + ", cuid: "
                    + cuid + ", stat: " + stat);
            if (len > 0) {
                authRet = easrNativeJni.VerifyLicense(mContext, cuid, licenseFilePath, appID);
                LogUtils.d(TAG, "easrNativeJni.VerifyLicense2 authRet " + authRet);
                if (authRet >= 0) {
                    return AUTH_RESULT_OK;
                } else {
                    return AUTH_RESULT_ERROR;
                }
            } else {
                return AUTH_RESULT_ERROR_DOWNLOAD;
            }
        }

        // Any other negative verification code fails without a retry.
        return AUTH_RESULT_ERROR;
    }

    /**
     * Returns true only when the last native step of the chosen branch returned 0. In wake-up mode
     * a failed WakeUpInitial skips building the network and becomes the result. In recognition
     * mode BuildNet runs even if Initial failed, and its return code alone decides the result.
     */
    private boolean initDicAndModel(List<String> wakeUpWords, boolean initGMMWakeUp) {
        int result = -1;
        if (initGMMWakeUp) {
            String fDict = mSoResPath + WAKEUP_DICT_FILE;
            String fUsrDic = mSoResPath + WAKEUP_USER_FILE;
            String fmmf = mSoResPath + WAKEUP_MMF_FILE;
            String fHmm_Map = mSoResPath + WAKEUP_HMM_MAP_FILE;
            result = easrNativeJni.WakeUpInitial(fDict, fUsrDic, fmmf, fHmm_Map, 0);
            LogUtils.d(TAG, "easrNativeJni.WakeUpInitial result: " + result);
            if (result == 0) {
                String gramsyn = mSoResPath + WAKEUP_GRAM_SYN_FILE;
                // Wake-up words are turned into space-separated slot text before the network is
                // built from it.
                String slotData = buildWakeUpSlotData(wakeUpWords);
                LogUtils.d(TAG, "setWakeUpSlotData slotData: " + slotData);
                result = easrNativeJni.WakeUpBuildNet(slotData, gramsyn);
                LogUtils.d(TAG, "easrNativeJni.WakeUpBuildNet result: " + result);
            }

        } else {
            String fDict = mLanguagePack + DICT_FILE;
            String fUsrDic = mLanguagePack + USER_DICT_FILE;
            String fmmf = mLanguagePack + HMM_SDC_FILE;
            String fHmm_Map = mLanguagePack + HMM_MAP;

            result = easrNativeJni.Initial(fDict, fUsrDic, fmmf, fHmm_Map, false);
            LogUtils.d(TAG, "easrNativeJni.Initia ret: " + result);

            if (result == 0) {
                String fRefuse_Slot = mLanguagePack + PRE_REFUSE_FILE;
                String fSlot = mLanguagePack + PRE_SLOT_FILE;
                String fSlot_Link = mLanguagePack + PRE_SLOT_LINK_FILE;
                // The return codes of these three reads are not checked and do not affect the
                // result.
                easrNativeJni.ReadLM(fRefuse_Slot, "$zi_LM_LOOP", false);
                easrNativeJni.ReadSlot(fSlot);
                easrNativeJni.ReadSlotLink(fSlot_Link);
            }

            // Extra resources and slot data are loaded only while the shared recognition slot is
            // free, so a setup that runs during active decoding skips them. Both loaders return
            // early when no ResManager has been set.
            if (!isDecoding()) {
                loadNavRes();
                loadSlotData();
            }

            String gramsyn = mLanguagePack + GRAM_SYN_FILE;
            result = easrNativeJni.BuildNet(-1, gramsyn);
            LogUtils.d(TAG, "BuildNet ret: " + result);
        }

        return result == 0;
    }

    /**
     * Must be called before init for navigation resources and slot data to load, because
     * initDicAndModel is the only caller of the two loaders.
     */
    public void setResManager(ResManager resManager) {
        mResManager = resManager;
    }

    /**
     * Returns false when there is no manager or no navigation data, and otherwise true only if
     * LoadRes returned 0. Locking on this instance serialises it with loadSlotData.
     */
    private boolean loadNavRes() {
        synchronized (this) {
            if (mResManager == null) {
                return false;
            }
            ResManager.NavData naviData = mResManager.getNavigationData();
            if (naviData == null) {
                return false;
            }
            int ret = easrNativeJni.LoadRes(naviData.navLmfile, "$ngram_LM_LOOP_CORE",
                    naviData.navSlotfile, naviData.navSlotlinkfile);
            LogUtils.d(TAG, "easrNativeJni.LoadRes ret: " + ret);
            return ret == 0;
        }
    }

    /**
     * Returns the count reported by BuildSlot, or 0 when there is no manager or the built text is
     * empty. The length passed is the string's char count.
     */
    private int loadSlotData() {
        synchronized (this) {
            if (mResManager == null) {
                return 0;
            }
            List<ISlotDataSource> lists = mResManager.getSlotData();
            String slotData = buildSlotData(lists);
            LogUtils.d(TAG, "setSlotData slotData: " + slotData);
            int count = 0;
            if (!TextUtils.isEmpty(slotData)) {
                count = easrNativeJni.BuildSlot(slotData, slotData.length());
                LogUtils.d(TAG, "easrNativeJni.BuildSlot count: " + count);
            }
            return count;
        }
    }

    /**
     * 开始解码
     * 
     * @param scenarios 这个参数是用来判定去加载哪份语法资源
     */
    public boolean startDecoding(int[] scenarios, float maxSpeechSec, float maxSpeechPauseSec) {
        // Delegates with a null grammar.
        return startDecoding(scenarios, maxSpeechSec, maxSpeechPauseSec, null);
    }

    /**
     * 开始解码
     * 
     * @param maxSpeechSec 最大语音长度
     * @param maxSpeechPauseSec 最大静音时长
     */
    public boolean startDecoding(int[] scenarios, float maxSpeechSec, float maxSpeechPauseSec,
            byte[] grammar) {
        LogUtils.d(TAG, "00000000000 startDecoding setScenarios: " + scenarios + ", mCurDecorerId: "
                + mCurDecorerId);
        // Claims the single shared recognition slot. It gets -1 if another instance, or an earlier
        // call here without stopDecoding, still holds the slot, and then nothing is set up and
        // false is returned.
        int newDecorerId = createRecognitionDecoderId();
        LogUtils.d(TAG, "now get mCurDecorerId: " + mCurDecorerId + ", newDecorerId "
                + newDecorerId);
        if (newDecorerId >= 0) {
            mCurDecorerId = newDecorerId;

            // InitialVAD is called only when both limits are positive; passing 0 for either skips
            // the call.
            if (maxSpeechSec > 0 && maxSpeechPauseSec > 0) {
                easrNativeJni.InitialVAD(mCurDecorerId, maxSpeechSec, maxSpeechPauseSec);

                LogUtils.d(TAG, "InitialVAD maxSpeechSec: " + maxSpeechSec + ", maxSpeechPauseSec: "
                        + maxSpeechPauseSec);
            }

            // Initial解码器
            easrNativeJni.InitialDecoder(mCurDecorerId, mCurDecorerId, 2000, 15000.0);

            // Resetting after initialisation clears state left from an earlier utterance on the
            // same slot id.
            easrNativeJni.ResetVAD(mCurDecorerId);
            easrNativeJni.ResetDecoder(mCurDecorerId);

            // The first scenario is set with a last argument of 0 and each later one with 1; for
            // example {0, 2} gives SetCurrNetTreeID(id, 0, 0) then SetCurrNetTreeID(id, 2, 1).
            for (int i = 0; i < scenarios.length; i++) {
                easrNativeJni.SetCurrNetTreeID(mCurDecorerId, scenarios[i], i == 0 ? 0 : 1);
            }
        }
        return newDecorerId >= 0;
    }

    /**
     * 重置VAD和解码器，重新开始唤醒解码
     */
    public boolean reStartWakeUpDecoding() {
        // Reuses the held slot without claiming a new one and selects network 0, the
        // SCENARIO_WAKEUP value. It does nothing and returns false if no startDecoding has
        // succeeded.
        LogUtils.d(TAG, "11111111111 reStartDecoding mCurDecorerId: " + mCurDecorerId);
        if (mCurDecorerId >= 0) {
            LogUtils.d(TAG, "now reset2: " + mCurDecorerId);
            easrNativeJni.ResetVAD(mCurDecorerId);
            easrNativeJni.ResetDecoder(mCurDecorerId);
            easrNativeJni.SetCurrNetTreeID(mCurDecorerId, 0, 0);
        }
        return mCurDecorerId >= 0;
    }

    /**
     * 释放decoderId
     */
    public void stopDecoding() {
        LogUtils.d(TAG, "222222222222222 stopDecoding mCurDecorerId: " + mCurDecorerId);
        // releaseDecoderId ignores -1, so a second stop, or a stop without a successful start,
        // leaves the slot table unchanged.
        releaseDecoderId(mCurDecorerId);
        mCurDecorerId = -1;
    }

    /**
     * 前端VAD检测
     * 
     * @param data 音频数据
     * @param dataSize data数组中数据的长度
     * @return 返回语音状态，ASR_STATUS_SPEECH_*
     */
    public int detectVad(short[] data, int dataSize, boolean isLast) {
        // A return of -4 maps to silent. Otherwise the native start and end markers decide: both
        // set gives SPEECH_END, only start gives SPEECH_BEGIN, and neither gives RECOGNIZING.
        int ret = easrNativeJni.VADDetect(mCurDecorerId, data, dataSize, isLast);
        int res = 0;
        if (ret == -4) {
            res = ASR_STATUS_SPEECH_SILENT;
        } else if (easrNativeJni.GetVadSt(mCurDecorerId) > 0) {
            if (easrNativeJni.GetVadEd(mCurDecorerId) > 0) {
                res = ASR_STATUS_SPEECH_END;
            } else {
                res = ASR_STATUS_SPEECH_BEGIN;
            }
        } else {
            res = ASR_STATUS_SPEECH_RECOGNIZING;
        }
        return res;
    }

    /**
     * 语音识别过程
     * 
     * @param data 音频数据
     * @param dataSize data数组中数据的长度
     * @param isLast 是否是当句的最后一段音频
     * @param sentencesNumExpect 期望得到的候选词个数
     */
    public RecognitionResultData decode(short[] data, int dataSize, boolean isLast,
            int sentencesNumExpect) {
        RecognitionResultData result = null;
        // Each row is a 1000-byte buffer that Decode fills with one zero-terminated UTF-8
        // candidate; sentencesNumExpect must not be negative, or the allocation throws.
        byte[][] sentenceT = new byte[sentencesNumExpect][1000];
        int num = easrNativeJni.Decode(mCurDecorerId, data, dataSize, sentenceT,
                sentencesNumExpect, isLast);

        // A negative count returns the interim sentence marked not final, or null when it is empty
        // or has no space to split on.
        if (num < 0) {
            // 返回临时结果
            String immeStr = easrNativeJni.GetImmeSentence(mCurDecorerId);
            LogUtils.d(TAG, "immeStr: " + immeStr);
            if (!TextUtils.isEmpty(immeStr)) {
                ArrayList<String> results = new ArrayList<String>();
                // The interim text is "score text"; for example "-12.5 turn left" gives score
                // -12.5 and text "turn left", and an unparsable score leaves 0 but keeps the text.
                final List<String> scoreAndText = parseScore(immeStr);
                if (scoreAndText != null && scoreAndText.size() >= 2) {

                    float[] scoresT = new float[1];

                    try {
                        scoresT[0] = Float.parseFloat(scoreAndText.get(0));
                    } catch (NumberFormatException e) {
                        LogUtils.e(TAG, "e " + e);
                    }
                    results.add(scoreAndText.get(1));
                    result = new RecognitionResultData(results, scoresT, false);
                }
            }
        } else if (num > 0) {
            // 返回正常识别结果
            ArrayList<String> resultStringsTemp = new ArrayList<String>();
            // Only index 0 can receive a parsed score; the other candidates keep 0.
            float[] scoresTemp = new float[num];

            for (int i = 0; i < num; i++) {
                String sen = null;
                try {
                    // textLength stops at the first zero byte, so the unused tail of the row is
                    // not decoded.
                    sen = new String(sentenceT[i], 0, textLength(sentenceT[i]), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                LogUtils.d(TAG, "sen: " + sen);
                // Only the first row is split into score and text; a first row without a space is
                // kept whole with score 0.
                if (i == 0) {
                    // 只有第一个是带有分数的
                    final List<String> scoreAndText = parseScore(sen);
                    if (scoreAndText != null && scoreAndText.size() >= 2) {
                        try {
                            scoresTemp[0] = Float.parseFloat(scoreAndText.get(0));
                        } catch (NumberFormatException e) {
                            LogUtils.e(TAG, "e " + e);
                        }
                        sen = scoreAndText.get(1);
                    }
                }

                resultStringsTemp.add(sen);
            }
            result = new RecognitionResultData(resultStringsTemp, scoresTemp, true);
        } else {
            // 没有最终结果时取临时结果
            ArrayList<String> resultStringsTemp = new ArrayList<String>();
            // With a count of zero, the interim sentence is returned flagged final; when it has no
            // space the list is empty and the score is 0.
            float[] scoresTemp = new float[1];
            String immeStr = easrNativeJni.GetImmeSentence(mCurDecorerId);
            LogUtils.d(TAG, "immeStr0: " + immeStr);
            final List<String> scoreAndText = parseScore(immeStr);
            if (scoreAndText != null && scoreAndText.size() >= 2) {
                try {
                    scoresTemp[0] = Float.parseFloat(scoreAndText.get(0));
                } catch (NumberFormatException e) {
                    LogUtils.e(TAG, "e " + e);
                }
                resultStringsTemp.add(scoreAndText.get(1));
            }
            result = new RecognitionResultData(resultStringsTemp, scoresTemp, true);
        }
        return result;
    }

    /**
     * Uses the process-wide wake-up decoder rather than mCurDecorerId. Scores are rank values:
     * with num = 4 the rows get 1.0, 0.75, 0.5 and 0.25. With no hits both lists are null, and the
     * final flag follows isLast.
     */
    public RecognitionResultData wakeUpDecode(short[] data, int dataSize, boolean isLast,
            int sentencesNumExpect) {
        RecognitionResultData result = null;
        byte[][] sentenceT = new byte[sentencesNumExpect][1000];
        int num = easrNativeJni.WakeUpDecode(data, dataSize, sentenceT, sentencesNumExpect, isLast);
        if (num > 0) {
            ArrayList<String> resultStringsTemp = new ArrayList<String>();
            float[] scoresTemp = new float[num];

            for (int i = 0; i < num; i++) {
                String sen = null;
                try {
                    sen = new String(sentenceT[i], 0, textLength(sentenceT[i]), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                resultStringsTemp.add(sen);
                scoresTemp[i] = (float)(num - i) / num;// 按排列顺序进行倒序排序
            }
            result = new RecognitionResultData(resultStringsTemp, scoresTemp, isLast);
        } else {
            result = new RecognitionResultData(null, null, isLast);
        }
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "wakeUpDecode result:" + result.results);
        }
        return result;
    }

    /**
     * Length up to the first zero byte, or the full row when none is found; for example {65, 66,
     * 0, 67} gives 2.
     */
    private static int textLength(byte[] row) {
        int len = 0;
        while (len < row.length && row[len] != 0) {
            len++;
        }
        return len;
    }

    /**
     * 释放decorder使用的资源
     */
    public void destroy() {
        // Only the call that brings the count to zero frees native state and clears both flags, so
        // the next init reloads everything. Doing this under sInitLock keeps it from overlapping a
        // setup in init.
        int refCount = releaseRefCount();
        LogUtils.d(TAG, "destroy refCount: " + refCount);
        if (refCount == 0) {
            synchronized (sInitLock) {
                easrNativeJni.Free();
                sIsInited = false;
                sIsWakeupInited = false;
            }
        }
    }

    /**
     * Static synchronized locks on the class, so count updates from different instances do not
     * interleave.
     */
    private synchronized static int addRefCount() {
        return ++sRefCount;
    }

    private synchronized static int releaseRefCount() {
        return --sRefCount;
    }

    /**
     * True while any instance holds the recognition slot.
     */
    private synchronized static boolean isDecoding() {
        if (sDecoderIds[RECOGNITION_DECODER_ID] == 1) {
            return true;
        }
        return false;
    }

    /**
     * Test-and-set under the class lock, so two callers cannot both receive slot 0.
     */
    private static synchronized int createRecognitionDecoderId() {
        if (sDecoderIds[RECOGNITION_DECODER_ID] == 0) {
            sDecoderIds[RECOGNITION_DECODER_ID] = 1;
            return RECOGNITION_DECODER_ID;
        }
        return -1;
    }

    private synchronized static void releaseDecoderId(int decoderId) {
        LogUtils.d(TAG, "releaseDecoderId: " + decoderId);
        // Ids out of range, including -1, are ignored.
        if (decoderId >= DECORDER_COUNT || decoderId < 0) {
            return;
        }
        sDecoderIds[decoderId] = 0;
    }

    /**
     * Words of four or more chars contribute their first half, second half and the whole word;
     * shorter words contribute only themselves. For example ["abcde", "hi"] splits at 5/2 = 2 and
     * gives "ab cde abcde hi". A null or empty list gives "", and list elements must be non-null.
     */
    private String buildWakeUpSlotData(List<String> wakeupWords) {
        // 拼接唤醒词slot数据，以空格分隔
        String slotBuffer = "";
        if (wakeupWords != null && wakeupWords.size() > 0) {
            for (int i = 0; i < wakeupWords.size(); i++) {
                String word = wakeupWords.get(i);
                if (word.length() >= 4) {
                    slotBuffer += word.substring(0, word.length() / 2);
                    slotBuffer += " ";
                    slotBuffer += word.substring(word.length() / 2, word.length());
                    slotBuffer += " ";
                    slotBuffer += word;
                    slotBuffer += " ";
                } else {
                    slotBuffer += word;
                    slotBuffer += " ";
                }
            }
            if (slotBuffer.length() > 0) {
                // Drops the single trailing space left by the last word.
                slotBuffer = slotBuffer.substring(0, slotBuffer.length() - 1);
            }
        }
        return slotBuffer;
    }

    /**
     * Splits at the first space into score and remainder; for example "0.8 a b" gives ["0.8", "a
     * b"]. Null, empty or space-free input gives an empty list, which callers detect by checking
     * for at least two entries.
     */
    private List<String> parseScore(String sen) {
        List<String> result = new ArrayList<String>();
        if (!TextUtils.isEmpty(sen)) {
            int index = sen.indexOf(' ');
            if (index != -1) {
                final String score = sen.substring(0, index);
                result.add(score);

                final String content = sen.substring(index + 1, sen.length());
                result.add(content);
            }
        }
        return result;
    }

    /**
     * Each source with a non-empty type adds a "$type=" line, each non-empty value on its own
     * line, then ";". For example type "name" with values ["A", "", "B"] gives
     * "$name=\nA\nB\n;\n". Null sources and blank types are skipped.
     */
    private String buildSlotData(List<ISlotDataSource> datas) {
        String slotBuffer = "";
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                ISlotDataSource sds = datas.get(i);
                if (sds != null) {
                    String type = sds.getDataType();
                    List<String> values = sds.getData();

                    if (!TextUtils.isEmpty(type)) {
                        if (values != null && values.size() > 0) {
                            slotBuffer = slotBuffer + "$" + type + "=\n";
                            for (int j = 0; j < values.size(); j++) {
                                String value = values.get(j);
                                if (!TextUtils.isEmpty(value)) {
                                    slotBuffer = slotBuffer + value + "\n";
                                }
                            }
                            slotBuffer = slotBuffer + ";\n";
                        } else {
                            // A typed source with no values still gets a block holding one fixed
                            // placeholder line.
                            slotBuffer = slotBuffer + "$" + type + "=\n";
                            slotBuffer = slotBuffer + "百度离线语音识别" + "\n";
                            slotBuffer = slotBuffer + ";\n";
                        }
                    }
                }
            }
            return slotBuffer;
        }
        return slotBuffer;
    }
}
