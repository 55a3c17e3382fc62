package com.baidu.music.net;

/** The server answered with another content type than the one asked for. */
public class MIMEException extends Exception {

    public MIMEException(String message) {
        super(message);
    }
}
