// Stand-in for the fentenix pay SDK core (outside product): shows the page of the
// PARAM_REQUIRED_STRING_URL extra.
package com.fentenix.openid.channel.ipay.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        setContentView(web);
        web.loadUrl(getIntent().getStringExtra("PARAM_REQUIRED_STRING_URL"));
    }
}
