// Stand-in for the Baidu passport SDK (see SapiHelper): a login's answer, the session token
// (BDUSS) on success or the captcha id when one is asked for.
package com.baidu.sapi2.model;

public class LoginResponse {
    public String mBduss;
    public String mVcodeStr;
    public String mUsername;
}
