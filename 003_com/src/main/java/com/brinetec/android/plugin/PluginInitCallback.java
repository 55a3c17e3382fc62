package com.brinetec.android.plugin;

import android.content.pm.PackageManager;
import android.util.Log;

import com.brinetec.android.plugin.config.PluginConfig;
import com.brinetec.android.plugin.http.itf.HttpCallback;
import com.brinetec.android.plugin.ui.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON response updates config and keys and resends the init request; any other response is the
 * HTML page to show.
 */
final class PluginInitCallback implements HttpCallback {
  private int retryCount;
  final BrinetecPluginLoadingActivity activity;

  PluginInitCallback(BrinetecPluginLoadingActivity activity) {
    this.activity = activity;
    this.retryCount = 0;
  }

  @Override
  public final void onSuccess(String response) {
    PluginConfig.init(this.activity.getApplicationContext());
    if (response == null) {
      this.activity.reportError("2001", "通讯失败响应为空！");
      this.activity.showError("插件初始化通讯失败[2001]！");
      return;
    }

    if (response.startsWith("{")) {
      // Post-increment lets three JSON responses through; the fourth fails with 2009. The count is
      // never reset.
      if (this.retryCount++ >= 3) {
        this.activity.reportError("2009", String.format("通讯失败连接更新三次无果[%s]！", new Object[]{response}));
        this.activity.showError("插件初始化通讯失败[2009]！");
        return;
      }

      JSONObject json;
      try {
        json = new JSONObject(response);
      } catch (Exception e) {
        this.activity.reportError("2002", String.format("通讯失败无法解析响应[%s]！", new Object[]{response}));
        this.activity.showError("插件初始化通讯失败[2002]！");
        return;
      }

      // errCode marks a server-side error; its info text is shown when present, otherwise the code
      // itself.
      if (json.has("errCode")) {
        if(json.has("info")) {
          try {
            this.activity.showError(json.getString("info"));
          }catch (Exception e) {
            this.activity.reportError("2003", String.format("通讯失败无法读取错误信息[%s]！", new Object[]{response}));
            this.activity.showError("插件初始化通讯失败[2003]！");
          }
        } else {
          try {
            this.activity.reportError("2004", String.format("通讯失败无法读取错误信息[%s]！", new Object[]{response}));
            this.activity.showError(String.format("插件初始化通讯失败，错误码:%s，[2004]", new Object[]{json.getString("errCode")}));
          } catch (JSONException e) {
            this.activity.reportError("2005", String.format("通讯失败无法读取错误信息[%s]！", new Object[]{response}));
            this.activity.showError("插件初始化通讯失败[2005]！");
          }
        }
        return;
      } 
      JSONObject packageJson;
      try {
        packageJson = json.getJSONObject("package");
      } catch (Exception e) {
        this.activity.reportError("2006", String.format("通讯失败无法获取package[%s]！", new Object[]{response}));
        this.activity.showError("插件初始化通讯失败[2006]！");
        return;
      }

      // Config is updated before keys; a failure in either stops before the resend, each with its
      // own code.
      try {
        PluginConfig.updateConfig(packageJson);
      } catch (Exception e) {
          this.activity.reportError("2007", String.format("通讯失败无法更新配置[%s]！", new Object[]{response}));
          this.activity.showError("插件初始化通讯失败[2007]！");
          return;
        }

      try {
        PluginConfig.updateKeys(packageJson, this.activity);
      } catch (Exception e) {
        this.activity.reportError("2008", String.format("通讯失败无法更新密钥[%s]！", new Object[]{response}));
        this.activity.showError("插件初始化通讯失败[2008]！");
        return;
      }
      this.activity.sendInitRequest();
      return;
    }

    this.activity.httpClient.attach(this.activity);
    BrinetecPluginLoadingActivity.prepareWebView(this.activity);
    // The base URL lets relative links in the returned HTML resolve against the plugin server.
    this.activity.webView.loadDataWithBaseURL(PluginConfig.getBaseUrl(), response, "text/html", "utf-8", PluginConfig.getBaseUrl());

    PackageManager packageManager = this.activity.getPackageManager();
    boolean locationA = packageManager.checkPermission("android.permission.ACCESS_COARSE_LOCATION", this.activity.getPackageName()) == 0;
    boolean locationB = packageManager.checkPermission("android.permission.ACCESS_FINE_LOCATION", this.activity.getPackageName()) == 0;
    // Location runs on its own thread and only when both coarse and fine permissions are granted;
    // 0 is PERMISSION_GRANTED.
    if ((locationA) && (locationB)) {
      new Thread(new LocationRunnable(this)).start();
    } else {
      Log.d("hx", "木有这个权限");
    }

    LoadingDialog.dismiss();
  }

  @Override
  public final void onFailure(Exception exception) {
    if (exception != null)
      Log.e("brinetec", "插件初始化通讯异常!", exception);
    else {
      Log.e("brinetec", "插件初始化通讯异常!");
    }

    // An exception with status 0 means no HTTP response arrived, so the next domain is tried until
    // switchDomain returns false.
    if ((exception != null) && (this.activity.httpClient.getStatusCode() == 0)) {
      if (!PluginConfig.switchDomain()) {
        this.activity.reportError("2010", "连接切换多次切换域名后仍无法通讯成功！");
        this.activity.showError("插件初始化通讯失败[2010]！");
        return;
      }
      this.activity.sendInitRequest();
      return;
    }

    this.activity.reportError("2011", "请求服务失败，网络状态码：" + this.activity.httpClient.getStatusCode() + "！");
    this.activity.showError("插件初始化通讯失败[2011]！");
  }
}
