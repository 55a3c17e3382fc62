/*
 * Checked exception for the token flow that carries an integer error code alongside the message.
 * The (String, String) constructor keeps the server's error name and maps it to a code through
 * getErrorCode. The (int, String) constructor takes the code directly and leaves the name null.
 * Callers branch on getErrorCode rather than on the text.
 */
package com.baidu.music.oauth;

/**
 * this class 认证过程中的异常类
 */
public class OAuthException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int SUCCESS = 0x00;

    public static final int ERROR_INVALID_RESQ = 0x01;

    public static final int ERROR_INVALID_CLIENT = 0x02;

    public static final int ERROR_INVALID_GRANT = 0x03;

    public static final int ERROR_UNAUTH_CLIENT = 0x04;

    public static final int ERROR_UNSUPPORTED_GRANT = 0x05;

    public static final int ERROR_INVALID_SCOPE = 0x06;

    public static final int ERROR_EXPIRED_TOKEN = 0x07;

    public static final int ERROR_REDIRECT_URI_MISMATCH = 0x08;

    public static final int ERROR_UNSUPPORTED_RESPONSE = 0x09;

    /**
     * The values are hexadecimal, so this code is 16 and the next one is 17; the decimal values 10
     * to 15 are not used.
     */
    public static final int ERROR_ACCESS_DENIED = 0x10;

    public static final int ERROR_CERTIFICATE_ERROR = 0x11;

    /**
     * Returned for any error name that matches none of the branches; 255 in decimal.
     */
    public static final int ERROR_UNKNOWN = 0xFF;

    private int mErrorCode;

    private String mErrorName;

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorName() {
        return mErrorName;
    }

    public OAuthException(String error, String message) {
        super(message);
        mErrorName = error;
        // The mapping runs once, here, so the code and the name stay consistent for the life of
        // the exception.
        mErrorCode = getErrorCode(mErrorName);
    }

    /**
     * Leaves mErrorName null, so getErrorName returns null for exceptions built this way, such as
     * the certificate failure that OAuthHelper wraps.
     */
    public OAuthException(int errorCode, String information) {
        super(information);
        mErrorCode = errorCode;
    }

    /**
     * Compares the exact, case-sensitive name with each OAuth error string, so an unlisted name
     * such as "server_error" falls through to ERROR_UNKNOWN. error must be non-null, because the
     * first check calls equals on it.
     */
    private static int getErrorCode(String error) {
        if (error.equals("invalid_request")) {
            return ERROR_INVALID_RESQ;
        } else if (error.equals("invalid_client")) {
            return ERROR_INVALID_CLIENT;
        } else if (error.equals("invalid_grant")) {
            return ERROR_INVALID_GRANT;
        } else if (error.equals("unauthorized_client")) {
            return ERROR_UNAUTH_CLIENT;
        } else if (error.equals("unsupported_grant_type")) {
            return ERROR_UNSUPPORTED_GRANT;
        } else if (error.equals("invalid_scope")) {
            return ERROR_INVALID_SCOPE;
        } else if (error.equals("expired_token")) {
            return ERROR_EXPIRED_TOKEN;
        } else if (error.equals("redirect_uri_mismatch")) {
            return ERROR_REDIRECT_URI_MISMATCH;
        } else if (error.equals("unsupported_response_type")) {
            return ERROR_UNSUPPORTED_RESPONSE;
        } else if (error.equals("access_denied")) {
            return ERROR_ACCESS_DENIED;
        } else if (error.equals("certificate_erorr")) {
            return ERROR_CERTIFICATE_ERROR;
        }
        return ERROR_UNKNOWN;
    }
}
