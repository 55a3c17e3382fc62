package com.baidu.android.feedback.request;

/**
 * Result of one feedback request: status 0 with the server's reply, or -1 on failure.
 */
public interface ResponseCallback {

    void onResponse(int status, String responseString);

    default void onResult(int status, String responseString) {
        onResponse(status, responseString);
    }
}
