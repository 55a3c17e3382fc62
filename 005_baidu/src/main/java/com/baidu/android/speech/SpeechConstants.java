/*
 * Holds fixed locations under external storage, one for debug output and one for the override
 * config file, plus two field names computed through DeviceHelper.encode when the class loads.
 */
package com.baidu.android.speech;

import android.os.Environment;

import com.baidu.android.common.util.DeviceHelper;

public final class SpeechConstants {
    /** debug 文件目录   */
    public static final String debugDirectory = Environment.getExternalStorageDirectory() + "/BDVRDebug";
    /** config 文件路径 */
    public static final String configFilePath = Environment.getExternalStorageDirectory().getPath()+"/bdspeech.cfg";
    /** 编码后的时间戳字段名  */
    public static final String timestampKey = DeviceHelper.encode("timestamp".getBytes(), false);
    /** 编码后的是否向服务器展示结果字段名 */
    public static final String openResultKey = DeviceHelper.encode("BDVRIsOpenResultToServer".getBytes(), false);
}
