// Stand-in for the Baidu passport SDK (see SapiHelper): gets the session's token (BDUSS).
package com.baidu.sapi2;

public interface ITokenCallback {
    void onResult(String token);
}
