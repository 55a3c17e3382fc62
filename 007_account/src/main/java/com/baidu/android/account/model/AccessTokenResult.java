/*
 * Holds the fields of an access-token reply, all as strings including expires_in, plus the
 * inherited ret and msg.
 */
package com.baidu.android.account.model;

import java.io.Serializable;

public class AccessTokenResult extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -435838417454393708L;

    public String access_token;
    public String session_key;
    public String session_secret;
    public String expires_in;
    public String refresh_token;
    public String uid;
    public String uname;
    public String activetoken;
}
