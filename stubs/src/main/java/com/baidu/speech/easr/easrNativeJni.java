// Stand-in for the offline speech engine's native binding (com.baidu.speech.easr.easrNativeJni),
// which the first commit calls but does not hold. Plain Java, written from the callers in 006_android
// and 016_asr: the licence calls always refuse (no licence is fetched, written or accepted), so no
// job gets past the licence check; the resource calls check that the named files exist, the slot
// call counts the slot values, and the decoder calls find no speech and no result.
package com.baidu.speech.easr;

import android.content.Context;

import java.io.File;

public class easrNativeJni {

    /** Refusal code of both licence calls. */
    private static final int REFUSED = -1;

    private easrNativeJni() {
    }

    /** 0 when the file that a "file:inner" path names exists, else -1. */
    private static int load(String... paths) {
        for (String path : paths) {
            if (path == null || !new File(path.replaceFirst(":[^/:]*$", "")).isFile()) {
                return -1;
            }
        }
        return 0;
    }

    // licence: always refused

    public static int GetLicense(Context context, String appKey, String cuid, String stat, String licencePath) {
        return REFUSED;
    }

    public static int GetLicense(Context context, String cuid, String stat, String licencePath) {
        return REFUSED;
    }

    public static int VerifyLicense(Context context, String appKey, String cuid, byte[] licence, int length,
            byte[] appId, String logDir) {
        return REFUSED;
    }

    public static int VerifyLicense(Context context, String cuid, String licencePath, byte[] appId) {
        return REFUSED;
    }

    // resources

    public static void SetLogLevel(int level) {
    }

    public static void SetSampleRateMode(int mode) {
    }

    public static int Initial(String dict, String userDict, String mmf, String hmmMap, boolean fast) {
        return load(dict, userDict, mmf, hmmMap);
    }

    public static int ReadLM(String path, String name, boolean fast) {
        return load(path);
    }

    public static int ReadSlot(String path) {
        return load(path);
    }

    public static int ReadSlotLink(String path) {
        return load(path);
    }

    public static int ReadCmdFile(String path) {
        return load(path);
    }

    public static boolean ExistFile(String path) {
        return path != null && new File(path).isFile();
    }

    public static int LoadRes(String lm, String name, String slot, String slotLink) {
        return load(lm, slot, slotLink);
    }

    public static int BuildNet(int id, String grammar) {
        return load(grammar);
    }

    /** Counts the values of the "$name=\n value\n ;\n" slot text. */
    public static int BuildSlot(String slotData, int length) {
        int count = 0;
        for (String line : slotData.substring(0, Math.min(length, slotData.length())).split("\n")) {
            String value = line.trim();
            if (!value.isEmpty() && !value.startsWith("$") && !value.equals(";")) {
                count++;
            }
        }
        return count;
    }

    public static int WakeUpInitial(String words, String resPath, int mode) {
        return load(resPath);
    }

    public static int WakeUpInitial(String dict, String userDict, String mmf, String hmmMap, int mode) {
        return load(dict, userDict, mmf, hmmMap);
    }

    public static int WakeUpBuildNet(String words, String grammar) {
        return load(grammar);
    }

    public static void WakeUpReset() {
    }

    public static void Free() {
    }

    // decoding: no speech is detected and nothing is recognized

    public static void InitialVAD(int id, float maxSpeechSec, float maxPauseSec) {
    }

    public static void InitialDecoder(int id, int vadId, int a, double b) {
    }

    public static void ResetVAD(int id) {
    }

    public static void ResetDecoder(int id) {
    }

    public static void SetCurrNetTreeID(int id, int scenario, int flag) {
    }

    public static int VADDetect(int id, short[] pcm, int length, boolean last) {
        return 0;
    }

    public static int GetVadSt(int id) {
        return -1;
    }

    public static int GetVadEd(int id) {
        return -1;
    }

    public static int Decode(int id, short[] pcm, int length, byte[][] results, int expect, boolean last) {
        return 0;
    }

    public static String DecodeAlways(int id, short[] pcm, int length, boolean last) {
        return "";
    }

    public static String GetImmeSentence(int id) {
        return "";
    }

    public static int WakeUpDecode(short[] pcm, int length, byte[][] results, int expect, boolean last) {
        return 0;
    }

    public static String CalPostProcessTransf(String text) {
        return text;
    }
}
