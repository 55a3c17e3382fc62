package com.baidu.android.speech;

import android.content.Context;

/**
 *  语音识别系统配置接口类
 */
public class SpeechConfig {
    /**
     * Taken at class load. Both getInstance overloads return the same object, so values set here
     * before setup are kept and picked up when setup initializes it.
     */
    private static SpeechParameters parameters = SpeechParameters.getInstance();

    /**
     * 初始化语音识别系统配置
     * @param ctx 应用程序ApplicationContext或者Activity
     */
    public static void setup(Context ctx) {
        // Only the first call does the context-dependent setup; later calls return the already
        // initialized shared object.
        SpeechParameters.getInstance(ctx);
    }

    /**
     * 设置语音识别系统应用ID
     * @param appId 应用ID
     */
    public static void setAppId(String appId) {
        parameters.setAppId(appId);
    }

    /**
     * 设置语音识别系统应用KEY
     * @param appKey 应用KEY
     */
    public static void setAppKey(String appKey) {
        parameters.setAppKey(appKey);
    }

    /**
     * 设置语音识别系统BROWSER_UA
     * @param browser_ua BROWSER_UA
     */
    public static void setBrowserUA(String browser_ua) {
        parameters.setBrowserUA(browser_ua);
    }

    /**
     * 设置语音识别系统的通道号
     * @param from
     */
    public static void setFrom(String from) {
        parameters.setFrom(from);
    }

    /**
     * 设置语音识别系统的简化通道号
     * @param cFrom
     */
    public static void setCFrom(String cFrom) {
        parameters.setCFrom(cFrom);
    }

    /**
     * 设置当前位置信息
     * @param location 位置信息
     */
    public static void setLocation(Location location) {
        parameters.setLocation(location);
    }

    /**
     * 设置自定义字符串参数
     * @param key 关键词
     * @param value 字符串值
     */
    public static void putExtra(String key, String value) {
        parameters.putExtra(key, value);
    }

    /**
     * 设置自定义整型参数
     * @param key 关键词
     * @param value 整型值
     */
    public static void putExtra(String key, int value) {
        parameters.putExtra(key, value);
    }

    /**
     * 清除扩展参数,
     * @param key 关键词
     */
    public static void removeExtra(String key) {
        parameters.removeExtra(key);
    }
}
