package com.baidu.music;

/** Settings shared by the music SDK's classes. */
public final class Config {

    /** Text encoding of request parameters. */
    public static final String ENCODING = "UTF-8";

    private Config() {
    }
}
