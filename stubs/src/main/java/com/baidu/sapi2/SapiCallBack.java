// Stand-in for the Baidu passport SDK (see SapiHelper): a request's result, code 0 for success.
package com.baidu.sapi2;

public interface SapiCallBack {
    void onEvent(int code, Object data);
}
