package com.baidu.android.pay.ui;

import android.os.Bundle;

import com.baidu.android.pay.resource.ResUtils;

/**
 * The pay screens' web page: the account's WebViewActivity, given the page as "jump_url" and its
 * title as the string name "webview_title".
 */
public class WebViewActivity extends com.baidu.android.account.ui.WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", getIntent().getStringExtra("jump_url"));
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("webview_title");
        if (title != null && ResUtils.getStringId(this, title) != 0) {
            setTitle(ResUtils.getStringResByName(this, title));
        }
    }
}
