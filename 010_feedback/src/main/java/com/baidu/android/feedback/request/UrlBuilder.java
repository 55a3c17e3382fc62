/*
 * Builds the query URLs for the three feedback methods from a single timestamp.
 */
package com.baidu.android.feedback.request;

public class UrlBuilder {
    /**
     * The outer format fills only %s, leaving %1$s and %2$s for the per-request format below.
     */
    private static final String SET_INFO_URL = String
            .format("http://feedback.api.baidu.com/rest/2.0/feedback/%s",
                    "feedback?method=fb_set_info&timestamp=%1$s&expires=%2$s&v=1");
    private static final String SEND_MSG_URL = String
            .format("http://feedback.api.baidu.com/rest/2.0/feedback/%s",
                    "feedback?method=fb_send_msg&timestamp=%1$s&expires=%2$s&v=1");
    private static final String FETCH_MSG_URL = String
            .format("http://feedback.api.baidu.com/rest/2.0/feedback/%s",
                    "feedback?method=fb_fetch_msg&timestamp=%1$s&expires=%2$s&v=1");

    public static String buildSetInfoUrl(long timestamp) {
        // Example: timestamp 1000 gives timestamp=1000&expires=1600, matching the form fields from
        // addAuthParams.
        return String.format(SET_INFO_URL, timestamp, (timestamp + 600));
    }

    public static String buildFetchMsgUrl(long timestamp) {
        return String.format(FETCH_MSG_URL, timestamp, (timestamp + 600));
    }

    public static String buildSendMsgUrl(long timestamp) {
        return String.format(SEND_MSG_URL, timestamp, (timestamp + 600));
    }
}
