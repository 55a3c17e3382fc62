// Stand-in for the Brinetec pay plug-in core (outside product): logs what the injected page
// script returned.
package com.brinetec.android.plugin;

import android.util.Log;
import android.webkit.ValueCallback;

class PageScriptCallback implements ValueCallback<String> {
    final PluginWebViewClient client;

    PageScriptCallback(PluginWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onReceiveValue(String value) {
        Log.d("brinetec", "script: " + value);
    }
}
