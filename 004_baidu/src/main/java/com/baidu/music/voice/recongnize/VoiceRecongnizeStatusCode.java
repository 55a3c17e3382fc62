/*
 * Integer error codes passed to VoiceRecongnizeListener.onError: one for a failed local
 * connectivity check, the others mapped from SDK failures.
 */
package com.baidu.music.voice.recongnize;

public class VoiceRecongnizeStatusCode {

    // 网络未连接
    public static final int ERROR_NETWORK_DISCONNECT = -1;

    // 网络错误
    public static final int ERROR_NETWORK_INTERNAL = 1;

    // 服务端超时
    public static final int ERROR_NETWORK_TIMEOUT = 2;

    // PID错误
    public static final int ERROR_PID = 9;

    // 其他
    public static final int ERROR_OTHER = 10;
}
