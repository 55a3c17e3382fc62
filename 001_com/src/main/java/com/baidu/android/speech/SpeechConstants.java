/*
 * Fixed paths and keys: a debug directory and a config file on external storage, and two keys made
 * by passing fixed strings' default-charset bytes through Util.toMd5.
 */
package com.baidu.android.speech;

import android.os.Environment;

import com.baidu.android.bbalbs.common.util.Util;

public final class SpeechConstants {

    public static final String DEBUG_DIR = Environment.getExternalStorageDirectory() + "/BDVRDebug";

    /**
     * SpeechParameters reads this file only when bdspeech_support_config_debug is "true" in the
     * bundled config.
     */
    public static final String configFilePath = Environment.getExternalStorageDirectory().getPath() + "/bdspeech.cfg";

    public static final String KEY_UPLOAD_STATISTICS = Util.toMd5("BDVRIsOpenResultToServer".getBytes(), false);

    public static final String KEY_TIMESTAMP = Util.toMd5("timestamp".getBytes(), false);
}
