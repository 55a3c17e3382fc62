/*
 * Runtime exception for cache failures that can carry a numeric error code and the raw server
 * response next to a readable message. The three-argument constructor passes the message through
 * interpretErrorMessage, so HTML in it is turned into plain text. The other constructors leave
 * errorCode at 0 and orgResponse null.
 */
package com.baidu.android.account.cache.exception;

import android.text.Html;
import android.text.TextUtils;

public class CacheError extends RuntimeException {

    private static final long serialVersionUID = 1L;
    
    public static final int ERROR_CODE_ILLEGAL_RESPONSE = -2;
    
    public static final int ERROR_CODE_ILLEGAL_PARAMETER = -3;
    
    public static final int ERROR_CODE_UNABLE_PARSE_RESPONSE = -5;
    
    public static final int ERROR_CODE_AUTH_FAILED = -7;
    
    public static final int ERROR_CODE_NOT_NETWORK = -8;
    
    public static final int ERROR_CODE_UNKNOWN_ERROR = -9;
    
    public static final int ERROR_CODE_LESS_OF = -1;
    
    private int errorCode;
    
    private String orgResponse;
    
    public CacheError () {
        super();
    }
    
    public CacheError (String errorMessage) {
        super(errorMessage);
    }
    
    /**
     * Only this constructor sets the code and the raw response; the message passed to the
     * superclass is the converted text.
     */
    public CacheError (int errorCode, String errorMessage, String orgResponse) {
        super(interpretErrorMessage(errorCode, errorMessage));
        this.errorCode = errorCode;
        this.orgResponse = orgResponse;
    }
    
    public String getOrgResponse() {
        return orgResponse;
    }
    
    public int getErrorCode() {
        return errorCode;
    }
    
    /**
     * Gives three labelled lines, with "null" shown for any absent message or response.
     */
    @Override
    public String toString() {
        
        StringBuilder sb = new StringBuilder();
        sb.append("errorCode:")
        .append(errorCode)
        .append("\nerrorMessage:")
        .append(getMessage())
        .append("\norgResponse:")
        .append(orgResponse);
        return sb.toString();
    }
    
    /**
     * errorCode is not used; HTML such as "<b>Fail</b> &amp; retry" becomes "Fail & retry", and a
     * null or empty message is returned unchanged.
     */
    public static String interpretErrorMessage(int errorCode, String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            return Html.fromHtml(errorMessage).toString();
        }
        return errorMessage;
    }
}
