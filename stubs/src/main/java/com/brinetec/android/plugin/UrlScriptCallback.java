// Stand-in for the Brinetec pay plug-in core (outside product): logs what a javascript: link
// returned.
package com.brinetec.android.plugin;

final class UrlScriptCallback extends PageScriptCallback {

    UrlScriptCallback(PluginWebViewClient client) {
        super(client);
    }
}
