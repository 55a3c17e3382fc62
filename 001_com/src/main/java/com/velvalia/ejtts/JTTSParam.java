package com.velvalia.ejtts;

/**
 * Ordinals line up with the jtTTS_PARAM_ ids in TTSEngine (VOLUME 0, OUTPUT_SIZE 10,
 * CALLBACK_USERDATA 17, NAMEPOLYPHONE 28). Reordering or inserting entries breaks that match.
 */
public enum JTTSParam
{
	//音量
	jtTTS_PARAM_VOLUME,
	
	//语速
	jtTTS_PARAM_SPEED,
	
	//音调
	jtTTS_PARAM_PITCH,
	
	//文本编码格式
	jtTTS_PARAM_CODEPAGE,
	
	//数字处理模式
	jtTTS_PARAM_DIGIT_MODE,
	
	//标点符号处理模式
	jtTTS_PARAM_PUNC_MODE,
	
	//标签处理模式
	jtTTS_PARAM_TAG_MODE,
	
	//音频格式
	jtTTS_PARAM_WAV_FORMAT,
	
	//字母处理模式
	jtTTS_PARAM_ENG_MODE,
	
	//文本输入模式，直接输入或回调输入
	jtTTS_PARAM_INPUTTXT_MODE,
	
	//音频输出Buf大小
	jtTTS_PARAM_OUTPUT_SIZE,
	
	//进度回调，播放进度百分比回调函数
	jtTTS_PARAM_PROGRESS_CALLBACK,
	
	//文本输入回调函数
	jtTTS_PARAM_INPUT_CALLBACK,
	
	/**
	 * Ordinal 13. TTSEngine defines no int id for it.
	 */
	jtTTS_PARAM_PARAM_CALLBACK,
	
	//文本合成音频输出回调函数
	jtTTS_PARAM_OUTPUT_CALLBACK,
	
	//音节回调函数
	jtTTS_PARAM_SYLLABLE_CALLBACK,
	
	//等待音频播完回调函数
	jtTTS_PARAM_SLEEP_CALLBACK,
	
	//回调函数的自定义参数
	jtTTS_PARAM_CALLBACK_USERDATA,
	
	//设置播音风格
	jtTTS_PARAM_SPEAK_STYLE,
	
	//设置背景音乐伴音
	jtTTS_PARAM_BACKAUDIO_PATH,
	
	//设置背景伴音音量大小
	jtTTS_PARAM_BACKAUDIO_VOLUME,
	
	//设置背景伴音是否重复播放
	jtTTS_PARAM_BACKAUDIO_REPEAT,
	
	//设置背景伴音文件大小
	jtTTS_PARAM_BACKAUDIO_FILESIZE,
	
	//设置播音音效
	jtTTS_PARAM_SOUNDEFFECT,
	
	//设置男女声混合度
	jtTTS_PARAM_MIXSOUND,
	
	//设置切词回调函数
	jtTTS_PARAM_WORDSEGMENT_CALLBACK,
	
	//设置语速加倍
	jtTTS_PARAM_SPEEDDOUBLE,
	
	//设置缩短句间停顿
	jtTTS_PARAM_SHORTSILENCE,
	
	//设置名字多音字
	jtTTS_PARAM_NAMEPOLYPHONE,
	
	//设置加速模式
	jtTTS_PARAM_ENGINE_SPEEDUP,
	
	//音乐模式
	jtTTS_PARAM_MUSIC_DATA
}
