/*
 * Exposes a native speech-synthesis engine to Java as static native methods, plus int constants
 * for parameter IDs, parameter values and status codes. jtTTSInit takes a LongInt named for the
 * handle, and the other calls take that handle as a long, ending with jtTTSEnd. Each int parameter
 * constant equals the ordinal of the same-named JTTSParam entry (VOLUME 0, OUTPUT_SIZE 10,
 * CALLBACK_USERDATA 17, NAMEPOLYPHONE 28), so reordering that enum breaks the match. LongInt and
 * ByteBuffer resolve to types in this package, since java.nio is not imported.
 */
package com.velvalia.ejtts;

/**
 * The static initializer runs loadLibrary when the class is initialized, which the first native
 * call triggers. Reading a constant below does not trigger it, because static final ints with
 * constant values are copied into the code that uses them. A failing load throws
 * UnsatisfiedLinkError, and later uses of the class then throw NoClassDefFoundError.
 */
public class TTSEngine {
	static{
		//加载语音合成库文件
		System.loadLibrary("SmallFile_EN_G729_P2_r136_arm-linux-androideabi-4.4.3_softfp_ejTTS_v108");
	}
	
	/**
	 * Results come back through the two StringBuffers and the LongInt, which serve as mutable
	 * out-arguments, while the int return carries the status.
	 */
	public static final native int jtTTSGetVersion(StringBuffer verNumber, StringBuffer verDateTime, LongInt verParam); 
	//初始化，获取所需要的内存大小
	public static final native int jtTTSGetExtBufSize(String configStr, String dataPath,String auth, LongInt bufSize);
	//初始化，创建TTS定制实例
	public static final native int jtTTSInit(String configStr, String dataPath, String auth, LongInt ttsHnd);
	//反初始化，销毁TTS实例
	public static final native int jtTTSEnd(long ttsHnd);
	
	//设置语音合成的相关参数
	public static final native int jtTTSSetParam(long ttsHnd, int paramID, long value);
	//获取语音合成的相关参数
	public static final native int jtTTSGetParam(long ttsHnd, int paramID, LongInt value);
	
	//开始语音合成
	public static final native int jtTTSSynthStart(long ttsHnd);
	//停止语音合成
	public static final native int jtTTSSynthStop(long ttsHnd);
	//执行语音合成
	public static final native int jtTTSSynthesize(long ttsHnd);
	/**
	 * The length is passed separately from textData as a long, so the caller must keep the two
	 * consistent; jtTTSSessionStart takes the same pair.
	 */
	public static final native int jtTTSSynthesizeText(long ttsHnd, String textData, long textSize);
	
	//创建合成会话
	public static final native int jtTTSSessionStart(long ttsHnd, String textData, long textSize);
	//停止合成会话
	public static final native int jtTTSSessionStop(long paramHnd);
	//开始合成会话
	public static final native int jtTTSSessionRun(long paramHnd);
	//用于取合成音频数据
	public static final native int jtTTSSessionGetData(long paramHnd, ByteBuffer voiceData, LongInt voiceSize);
	
	//设置文本输入回调
	public static final native int jtTTSSetInputTextCB(long ttsHand, ITTSInputTextProc callBack);
	//设置音频输出回调函数
	public static final native int jtTTSSetOutputVoiceCB(long ttsHand, ITTSOutputVoiceProc callBack);
	/**
	 * Registers the callback that JTTSParam lists as jtTTS_PARAM_PARAM_CALLBACK, ordinal 13. IDs
	 * 11 to 16 have no int constant here, because callbacks are set through these dedicated
	 * methods rather than through jtTTSSetParam, whose value is a long.
	 */
	public static final native int jtTTSSetParamChangeCB(long ttsHand, ITTSParamChangeProc callBack);
	//设置进度百分比回调
	public static final native int jtTTSSetProgessCB(long ttsHand, ITTSProgressProc callBack); 
	//设置等待音频输出回调
	public static final native int jtTTSSetSleepCB(long ttsHand, ITTSSleepProc callBack);
	//设置音节回调
	public static final native int jtTTSSetSyllableCB(long ttsHand, ITTSSyllableProc callBack);
	
	/**
	 * Native methods are bound by name and signature, so this name, spelled jtTSSet with a single
	 * T, and its String path parameter must stay as they are; changing either in Java alone makes
	 * the call throw UnsatisfiedLinkError.
	 */
	public static final native int jtTSSetMusicTemplate(long ttsHand, String mMusicTemPath);
	//设置背景声音
	public static final native int jtTTSSetBackAudio(long ttsHand, String backAudioPath);
	
	/**
	 * 合成参数设置常量
	 * jtTTS_PARAM_VOLUME音量参数,取值范围: jtTTS_VOLUME_MIN ~ jtTTS_VOLUME_MAX
	 */
	public static final int jtTTS_PARAM_VOLUME = 0;
	/**
	 * jtTTS_PARAM_SPEED	语速参数,取值范围: jtTTS_SPEED_MIN ~ jtTTS_SPEED_MAX
	 */
	public static final int jtTTS_PARAM_SPEED = 1;
	/**
	 * jtTTS_PARAM_PITCH	音高参数,取值范围: jtTTS_PITCH_MIN ~ jtTTS_PITCH_MAX
	 */
	public static final int jtTTS_PARAM_PITCH = 2;
	/**
	 * jtTTS_PARAM_CODEPAGE 文本编码格式
	 */
	public static final int jtTTS_PARAM_CODEPAGE = 3;
	/**
	 * jtTTS_PARAM_DIGIT_MODE	数字的处理模式,取值范围: jtTTS_DIGIT_NUMBER_AUTO ~jtTTS_DIGIT_NUMBER_ONLY
	 */
	public static final int jtTTS_PARAM_DIGIT_MODE = 4;
	/**
	 * jtTTS_PARAM_PUNC_MODE	标点符号的处理模式,取值范围: jtTTS_PUNC_OFF ~ jtTTS_PUNC_ON_RTN
	 */
	public static final int jtTTS_PARAM_PUNC_MODE = 5;
	/**
	 * jtTTS_PARAM_TAG_MODE 标签的处理模式,取值范围: jtTTS_TAG_NONE ~ jtTTS_TAG_S3ML
	 */
	public static final int jtTTS_PARAM_TAG_MODE = 6;
	/**
	 * jtTTS_PARAM_WAV_FORMAT	音频格式,取值范围: jtTTS_FORMAT_PCM_NORMAL ~ jtTTS_FORMAT_uLAW_8K
	 */
	public static final int jtTTS_PARAM_WAV_FORMAT = 7;
	/**
	 * jtTTS_PARAM_ENG_MODE	字母的处理模式,取值范围: jtTTS_ENG_AUTO ~ jtTTS_ENG_ENGLISH
	 */
	public static final int jtTTS_PARAM_ENG_MODE = 8;
	/**
	 * jtTTS_PARAM_INPUTTXT_MODE	文本输入模式,取值范围: jtTTS_INPUT_TEXT_DIRECT ~ jtTTS_INPUT_TEXT_CALLBACK
	 */
	
	public static final int jtTTS_PARAM_INPUTTXT_MODE = 9;
	/**
	 * jtTTS_PARAM_OUTPUT_SIZE	音频输出Buf大小
	 */
	public static final int jtTTS_PARAM_OUTPUT_SIZE = 10;
	
	/**
	 * jtTTS_PARAM_CALLBACK_USERDATA 回调函数自定义数据
	 */
	public static final int jtTTS_PARAM_CALLBACK_USERDATA = 17;
	
	/**
	 * jtTTS_PARAM_SPEAK_STYLE 播音风格
	 */
	public static final int jtTTS_PARAM_SPEAK_STYLE = 18;
	
	/**
	 * jtTTS_PARAM_BACKAUDIO_PATH 背景伴音路径
	 */
	public static final int jtTTS_PARAM_BACKAUDIO_PATH = 19;
	
	/**
	 * jtTTS_PARAM_BACKAUDIO_VOLUME 背景伴音音量
	 */
	public static final int jtTTS_PARAM_BACKAUDIO_VOLUME = 20;
	
	/**
	 * jtTTS_PARAM_BACKAUDIO_REPEAT 伴音是否循环播放
	 */
	public static final int jtTTS_PARAM_BACKAUDIO_REPEAT = 21;
	
	/**
	 * jtTTS_PARAM_BACKAUDIO_FILESIZE 背景伴音文件大小
	 */
	public static final int jtTTS_PARAM_BACKAUDIO_FILESIZE = 22;
	
	/**
	 * jtTTS_PARAM_SOUNDEFFECT 音效选择
	 */
	public static final int jtTTS_PARAM_SOUNDEFFECT = 23;
	
	/**
	 * jtTTS_PARAM_MIXSOUND 男女声合度
	 */
	public static final int jtTTS_PARAM_MIXSOUND = 24;
	/**
	 * jtTTS_PARAM_WORDSEGMENT_CALLBACK 切词回调函数
	 */
	public static final int jtTTS_PARAM_WORDSEGMENT_CALLBACK = 25;
	/**
	 * jtTTS_PARAM_SPEEDDOUBLE 语速加倍
	 */
	public static final int jtTTS_PARAM_SPEEDDOUBLE = 26;
	/**
	 * jtTTS_PARAM_SHORTSILENCE 设置缩短句间停顿
	 */
	public static final int jtTTS_PARAM_SHORTSILENCE = 27;
	/**
	 * jtTTS_PARAM_NAMEPOLYPHONE 设置名字多音字
	 */
	public static final int jtTTS_PARAM_NAMEPOLYPHONE = 28;
	
	/**
	 * jtTTS_SPEAK_STYLE_CLEAR 清除播音风格
	 */
	public static final int jtTTS_SPEAK_STYLE_CLEAR = -1;
	/**
	 * jtTTS_SPEAK_STYLE_NORMAL 普通播音风格
	 */
	public static final int jtTTS_SPEAK_STYLE_NORMAL = 0;
	/**
	 * jtTTS_SPEAK_STYLE_PLAIN 叙述风格
	 */
	public static final int jtTTS_SPEAK_STYLE_PLAIN = 1;
	/**
	 * jtTTS_SPEAK_STYLE_VIVID 人物风格
	 */
	public static final int jtTTS_SPEAK_STYLE_VIVID = 2;
	/**
	 * jtTTS_BACKAUDIO_REPEAT  伴音循环播放
	 */
	public static final int jtTTS_BACKAUDIO_REPEAT = 0;
	/**
	 * jtTTS_BACKAUDIO_NOTREPEAT  伴音不循环播放
	 */
	public static final int jtTTS_BACKAUDIO_NOTREPEAT = 1;
	
	//合成文本编码格式
	public static final int jtTTS_CODEPAGE_ASCII = 437;
	/**
	 * These are Windows code page numbers: 437, 936 for GBK, 950 for Big5, 1200 for UTF-16
	 * little-endian, 1201 for big-endian, 65000 for UTF-7 and 65001 for UTF-8.
	 */
	public static final int jtTTS_CODEPAGE_GBK = 936;
	public static final int jtTTS_CODEPAGE_BIG5 = 950;
	public static final int jtTTS_CODEPAGE_UNICODE = 1200;
	public static final int jtTTS_CODEPAGE_UNICODE_BE = 1201;
	public static final int jtTTS_CODEPAGE_UTF7 = 65000;
	public static final int jtTTS_CODEPAGE_UTF8 = 65001;
	/**
	 * UTF16 and UTF16_LE are the same int, 1200, as UNICODE, so using two of these as case labels
	 * in one switch does not compile.
	 */
	public static final int jtTTS_CODEPAGE_UTF16 = jtTTS_CODEPAGE_UNICODE;
	public static final int jtTTS_CODEPAGE_UTF16_LE = jtTTS_CODEPAGE_UNICODE;
	public static final int jtTTS_CODEPAGE_UTF16_BE = jtTTS_CODEPAGE_UNICODE_BE;
	/**
	 * GB2312 and GB18030 both equal 936, so the engine receives the GBK code for all three and
	 * cannot tell them apart.
	 */
	public static final int jtTTS_CODEPAGE_GB2312 = jtTTS_CODEPAGE_GBK;
	public static final int jtTTS_CODEPAGE_GB18030 = jtTTS_CODEPAGE_GBK;
	/**
	 * 数字的处理模式
	 */
	public static final int jtTTS_DIGIT_NUMBER_AUTO = 0;
	/**
	 * The valid digit modes are the four consecutive ints 0 through 3.
	 */
	public static final int jtTTS_DIGIT_TELEGRAM_AUTO = 1;
	public static final int jtTTS_DIGIT_TELEGRAM_ONLY = 2;
	public static final int jtTTS_DIGIT_NUMBER_ONLY = 3;
	/**
	 * 合成的语音格式
	 */
	public static final int jtTTS_FORMAT_PCM_NORMAL = 0;
	/** 8K采样率,8bit量化 PCM格式 */
	public static final int jtTTS_FORMAT_PCM_8K8B = 1;
	/** 8K采样率,16bit量化 PCM格式 */
	public static final int jtTTS_FORMAT_PCM_8K16B = 2;
	/** 16K采样率,8bit量化,PCM格式 */
	public static final int jtTTS_FORMAT_PCM_16K8B = 3;
	/** 16K采样率,16bit量化,PCM格式 */
	public static final int jtTTS_FORMAT_PCM_16K16B = 4;
	/** 11K采样率,8bit量化,PCM格式 */
	public static final int jtTTS_FORMAT_PCM_11K8B = 5;
	/** 11K采样率,16bit量化,PCM格式	 */
	public static final int jtTTS_FORMAT_PCM_11K16B = 6;
	/** 22K采样率,8bit量化,PCM格式 */
	public static final int jtTTS_FORMAT_PCM_22K8B = 7;
	/** 22K采样率,16bit量化,PCM格式 */
	public static final int jtTTS_FORMAT_PCM_22K16B = 8;
	/** 44K采样率,8bit量化,PCM格式 */
	public static final int jtTTS_FORMAT_PCM_44K8B = 9;
	/** 44K采样率,16bit量化,PCM格式 */
	public static final int jtTTS_FORMAT_PCM_44K16B = 10;
	/** 6K采样率,VOX格式 */
	public static final int jtTTS_FORMAT_VOX_6K = 11;
	/** 8K采样率,VOX格式 */
	public static final int jtTTS_FORMAT_VOX_8K = 12;
	/** 8K采样率,ALAW格式 */
	public static final int jtTTS_FORMAT_ALAW_8K = 13;
	/** 8K采样率,μLAW格式 */
	public static final int jtTTS_FORMAT_uLAW_8K = 14;
	/**
	 * 标签的处理模式
	 */
	public static final int jtTTS_TAG_NONE = 0;
	/**
	 * Tag mode therefore accepts only 0 or 1.
	 */
	public static final int jtTTS_TAG_S3ML = 1;
	/**
	 * 标点符号的处理模式
	 */
	public static final int jtTTS_PUNC_OFF = 0;
	/**
	 * Punctuation modes run from 0 to 3, and the low bit is 1 exactly for the two ON values, 1 and
	 * 3.
	 */
	public static final int jtTTS_PUNC_ON = 1;
	public static final int jtTTS_PUNC_OFF_RTN = 2;
	public static final int jtTTS_PUNC_ON_RTN = 3;
	/**
	 * 字母的处理模式
	 */
	public static final int jtTTS_ENG_AUTO = 0;
	/**
	 * Letter modes run from 0 to 2.
	 */
	public static final int jtTTS_ENG_LETTER = 1;
	public static final int jtTTS_ENG_ENGLISH = 2;
	/**
	 * 最小语速
	 */
	public static final int jtTTS_SPEED_MIN = -32768;
	/**
	 * 默认语速
	 */
	public static final int jtTTS_SPEED_NORMAL = 0;
	/**
	 * 最大语速
	 */
	public static final int jtTTS_SPEED_MAX = 32767;
	/**
	 * 最小音高
	 */
	public static final int jtTTS_PITCH_MIN = -32768;
	/**
	 * 默认音高
	 */
	public static final int jtTTS_PITCH_NORMAL = 0;
	/**
	 * 最大音高
	 */
	public static final int jtTTS_PITCH_MAX = 32767;
	/**
	 * 最小音量
	 */
	public static final int jtTTS_VOLUME_MIN = -32768;
	/**
	 * 默认音量
	 */
	public static final int jtTTS_VOLUME_NORMAL = 0;
	/**
	 * 最大音量
	 */
	public static final int jtTTS_VOLUME_MAX = 32767;
	/**
	 * 文本输入模式
	 */
	public static final int jtTTS_INPUT_TEXT_DIRECT = 0;
	/**
	 * A value of 1 means text arrives through an ITTSInputTextProc, the type that
	 * jtTTSSetInputTextCB registers; 0 means text is passed directly.
	 */
	public static final int jtTTS_INPUT_TEXT_CALLBACK = 1;
	/**
	 * 音频输出Buf大小
	 */
	public static final int jtTTS_OUTPUT_DATA_SIZE = 4096;
	/**
	 * 输入文本的大小
	 */
	public static final int jtTTS_INPUT_TEXT_SIZE = 1024;
	
	/**
	 * 音效选择类型
	 */
	public static final int jtTTS_SOUNDEFFECT_BASE = 0;
	/**
	 * Sound-effect IDs run consecutively, from BASE at 0 to ROBOT at 5.
	 */
	public static final int jtTTS_SOUNDEFFECT_REVERB = 1;
	public static final int jtTTS_SOUNDEFFECT_ECHO = 2;
	public static final int jtTTS_SOUNDEFFECT_CHORUS = 3;
	public static final int jtTTS_SOUNDEFFECT_NEARFAR = 4;
	public static final int jtTTS_SOUNDEFFECT_ROBOT = 5;
	/**
	 * 语速加倍
	 */
	public static final int jtTTS_SPEEDDOUBLE_CLOSE = 0;
	/**
	 * 0 closes and 1 opens; the silence and name-polyphone switches below follow the same pattern.
	 */
	public static final int jtTTS_SPEEDDOUBLE_OPEN = 1;
	/**
	 * 缩短句间停顿
	 */
	public static final int jtTTS_SHORTERSILENCE_CLOSE = 0;
	public static final int jtTTS_SHORTERSILENCE_OPEN = 1;
	
	/**
	 * 设置名字多音字
	 */
	public static final int jtTTS_NAMEPOLYPHONE_CLOSE = 0;
	public static final int jtTTS_NAMEPOLYPHONE_OPEN = 1;
	
	/**
	 * -32768 to 32767 is the signed 16-bit range, the same one used for speed, pitch and volume.
	 * jtTTSSetParam takes a long and nothing on the Java side checks it, so a value such as 40000
	 * reaches the native call unchanged.
	 */
	public static final int jtTTS_MIXSOUND_MIN = -32768;
	public static final int jtTTS_MIXSOUND_NORMAL = 0;
	public static final int jtTTS_MIXSOUND_MAX = 32767;
	
	//错误代码
	public static final int jtTTS_ERR_NONE = 0x00000;
	/**
	 * Status codes run consecutively from 0x00000 to 0x00011, that is 0 to 17, and jtTTS_ERR_NONE
	 * at 0 is the only code for success among the int results the native methods return.
	 */
	public static final int jtTTS_ERR_TIME_EXPIRED = 0x00001;
	public static final int jtTTS_ERR_LICENCE = 0x00002;
	public static final int jtTTS_ERR_INPUT_PARAM = 0x00003;
	public static final int jtTTS_ERR_TOO_MORE_TEXT = 0x00004;
	public static final int jtTTS_ERR_NOT_INIT = 0x00005;
	public static final int jtTTS_ERR_OPEN_DATA = 0x00006;
	public static final int jtTTS_ERR_NO_INPUT = 0x00007;
	public static final int jtTTS_ERR_MORE_TEXT = 0x00008;
	public static final int jtTTS_ERR_INPUT_MODE = 0x00009;
	public static final int jtTTS_ERR_ENGINE_BUSY = 0x0000a;
	public static final int jtTTS_ERR_INVALID_SESSION = 0x0000b;
	public static final int jtTTS_ERR_ALREADY_INIT = 0x0000c;
	public static final int jtTTS_ERR_DONOTHING = 0x0000d;
	public static final int jtTTS_ERR_ENGINE = 0x0000e;
	public static final int jtTTS_ERR_MEMORY = 0x0000f;
	public static final int jtTTS_ERR_OPEN_FILE = 0x00010;
	public static final int jtTTS_ERR_MUSIC_TEMPLATE = 0x00011;
}
