package com.brinetec.android.plugin;

import com.brinetec.android.plugin.config.PluginConfig;
import com.brinetec.android.plugin.http.itf.HttpCallback;
import com.brinetec.android.plugin.ui.LoadingDialog;

/**
 * Renders the order-query result in the activity's WebView.
 */
final class OrderQueryCallback implements HttpCallback {
  final BrinetecPluginLoadingActivity activity;

  OrderQueryCallback(BrinetecPluginLoadingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onSuccess(String response) {
    if (response == null) {
      this.activity.reportError("2101", "查询订单失败返回内容空！");
      this.activity.showError("查询订单失败[2101]!");
      return;
    }

    // If the user cancelled while the query was in flight, the result is dropped and the WebView
    // left unchanged.
    if (this.activity.isCancelled())
      return;

    BrinetecPluginLoadingActivity.prepareWebView(this.activity);
    activity.webView.loadDataWithBaseURL(PluginConfig.getBaseUrl(), response, "text/html", "utf-8", PluginConfig.getBaseUrl());
    LoadingDialog.dismiss();
  }

  @Override
  public final void onFailure(Exception exception) {
    this.activity.reportError("2102", "查询订单通讯异常！");
    this.activity.showError("查询订单失败[2102]!");
  }
}
