// Stand-in for the Brinetec pay plug-in core (outside product): how its HTTP client answers.
package com.brinetec.android.plugin.http.itf;

public interface HttpCallback {
    void onSuccess(String response);

    void onFailure(Exception exception);
}
