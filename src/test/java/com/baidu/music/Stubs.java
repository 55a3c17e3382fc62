package com.baidu.music;

/** Starts the stand-in servers of stubs/ in this process, for the tests and for Launch. */
public final class Stubs {

    private Stubs() {
    }

    public static void start() throws Exception {
        // one line per part's stand-in server
        stubs.account.TokenServer.start();
        stubs.feedback.FeedbackServer.start();
        stubs.speech.RecognitionServer.start();
        stubs.speech.AdServer.start();
        stubs.speech.TokenServer.start();
        com.baidu.music.start.SpeechMic.say(System.getProperty("input", ""));
        stubs.music.MusicServer.start();
        org.robolectric.Robolectric.setupContentProvider(com.elvivik.socialcloud.sdk.push.PushInitProvider.class);
        stubs.offline.AsrStatServer.start();
        stubs.pay.PayServer.start();
        stubs.fentenix.PayServer.start();
        com.baidu.music.start.MusicDevices.start();
    }
}
