package com.brinetec.android.plugin;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinetec.android.plugin.ui.LoadingDialog;

/**
 * Shows a loading dialog while a page loads and injects the JavaScript bridge once it finishes.
 */
final class PluginWebViewClient extends WebViewClient {
  final BrinetecPluginLoadingActivity activity;

  PluginWebViewClient(BrinetecPluginLoadingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    StringBuffer stringBuffer = new StringBuffer();
    // Defines WebViewJavascriptBridge over mybridge; callHandler stores each callback in funcs
    // under a rising index and passes that index as a string, so native code can call it back.
    stringBuffer.append("var funcs=[]; \r\n");
    stringBuffer.append("var index=0;\r\n");
    stringBuffer.append("var WebViewJavascriptBridge={};\r\n");
    stringBuffer.append("WebViewJavascriptBridge.callHandler=function(handleName,data,callback){\r\n");
    stringBuffer.append("\tindex++; \r\n");
    stringBuffer.append("\tfuncs[index] = callback;\r\n");
    stringBuffer.append("\tmybridge.callHandler(handleName,JSON.stringify(data),index+'');\r\n");
    stringBuffer.append("}\r\n");
    stringBuffer.append("WebViewJavascriptBridge.syn=function(handleName,data){\r\n");
    stringBuffer.append("\tif(data==undefined){\r\n");
    stringBuffer.append("\t\treturn JSON.parse(mybridge.syn(handleName));\r\n");
    stringBuffer.append("\t}else if(typeof(data)=='object'){\r\n");
    stringBuffer.append("\t\treturn JSON.parse(mybridge.syn(handleName,JSON.stringify(data)));\r\n");
    stringBuffer.append("\t}else{\r\n");
    stringBuffer.append("\t\treturn JSON.parse(mybridge.syn(handleName,data));\r\n");
    stringBuffer.append("\t}\r\n");
    stringBuffer.append("}\r\n");
    // Fixed slot 1000000, away from the counter's normal range, puts the returned data into the
    // src of #previewPic.
    stringBuffer.append("funcs[1000000+\"\"] = function(errCode, errMsg,fileName,data){\r\n");
    stringBuffer.append("\t$(\"#previewPic\").attr(\"src\",data);\r\n");
    stringBuffer.append("}\r\n");
    // onPluginStart runs only after the bridge above is defined, so the page can use it at once.
    stringBuffer.append("if(onPluginStart && typeof(onPluginStart)=='function'){\r\n");
    stringBuffer.append("\tonPluginStart();\r\n");
    stringBuffer.append("}\r\n");
  
    // evaluateJavascript exists from API 19; older versions run the script as a javascript: URL.
    if(Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 18) {
      view.evaluateJavascript("javascript:" + stringBuffer.toString(), new PageScriptCallback(this));
    } else {
      view.loadUrl("javascript:" + stringBuffer.toString());
    }

    BrinetecPluginLoadingActivity.onPageLoaded(activity);

    // The dialog is not touched once the activity is finishing.
    if (!activity.isFinishing())
      LoadingDialog.dismiss();
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap Favicon) {
    super.onPageStarted(view, url, Favicon);
    if (!activity.isFinishing()) {
      LoadingDialog.show(activity, "正在加载页面...", true);
    }
  }
  
  @Override
  public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
  {
    // Any certificate error cancels the load rather than proceeding.
    handler.cancel();
  }
  
  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      // 处理类似如下的url：javascript:history.go(-1)
      if(Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 18)
      {
        if (url.startsWith("javascript:")) {
          view.evaluateJavascript(url, new UrlScriptCallback(this));
        } else {
          view.loadUrl(url);
        }
      }
      else
      {
        view.loadUrl(url);
      }
      return true;
  }
}
