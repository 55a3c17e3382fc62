/*
 * Static facade that forwards each setting to the SpeechParameters object it obtains when the
 * class loads. setup passes a Context to SpeechParameters.getInstance, which runs the one-time,
 * context-dependent initialize step.
 */
package com.baidu.android.speech;

import android.content.Context;

public class SpeechConfig {

    private static SpeechParameters parameters = SpeechParameters.getInstance();

    public static void putExtra(String key, int value) {
        parameters.putExtra(key, value);
    }

    public static void putExtra(String key, String value) {
        parameters.putExtra(key, value);
    }

    public static void removeExtra(String key) {
        parameters.removeExtra(key);
    }

    public static void setAppId(String appId) {
        parameters.setAppId(appId);
    }

    public static void setAppKey(String appKey) {
        parameters.setAppKey(appKey);
    }

    public static void setBrowserUA(String browserUA) {
        parameters.setBrowserUA(browserUA);
    }

    public static void setLocation(Location location) {
        parameters.setLocation(location);
    }

    /**
     * The return value is discarded: the call is made only for initialize's effects, which are the
     * app version, the location cookie and the sound resource ids.
     */
    public static void setup(Context context) {
        SpeechParameters.getInstance(context);
    }
}
