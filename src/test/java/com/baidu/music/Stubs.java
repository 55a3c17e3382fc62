package com.baidu.music;

/** Starts the stand-in servers of stubs/ in this process, for the tests and for Launch. */
public final class Stubs {

    private Stubs() {
    }

    public static void start() throws Exception {
        // one line per part's stand-in server
        stubs.fentenix.PayServer.start();
    }
}
