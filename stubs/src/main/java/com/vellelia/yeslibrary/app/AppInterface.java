// Stand-in for the YES app framework's AppInterface (outside product): reads the app's manifest
// meta-data, and runs the after-login hooks that push plug-ins register: after a sign-in
// (afterLogin) each hook gives its push channel id on a worker thread and its app-server service
// is called with the signed-in ids and that channel id.
package com.vellelia.yeslibrary.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.vellelia.yeslibrary.common.util.LogUtils;
import com.vellelia.yeslibrary.proxy.ServiceProxyFactory;

import java.util.HashMap;
import java.util.Map;

public final class AppInterface {

    public static final String ACTION_AFTER_LOGIN = "com.vellelia.yeslibrary.action.AFTER_LOGIN";

    private static volatile IAppProxy appProxy;

    private AppInterface() {
    }

    public interface OnPushAfterLoginReceiverListener {
        String beforeInvokeService(Application application, Map<String, Object> bundleMap);
    }

    public static String getMetaStringValue(Context context, String name, String defValue) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            String value = meta == null ? null : meta.getString(name);
            return value == null ? defValue : value;
        } catch (PackageManager.NameNotFoundException e) {
            return defValue;
        }
    }

    public static void registerPushAfterLoginReceiver(final Application application, final String serviceName,
            String pushType, final OnPushAfterLoginReceiverListener listener) {
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final IAppProxy proxy = appProxy;
                new Thread(() -> {
                    Map<String, Object> map = new HashMap<>();
                    IAppData data = proxy.getAppData();
                    map.put("clientID", data.getClientID());
                    map.put("userID", data.getUserID());
                    map.put("guestUserID", data.getGuestUserID());
                    map.put("channelID", listener.beforeInvokeService(application, map));
                    try {
                        ServiceProxyFactory.newServiceProxy(null, proxy).invokeService(serviceName, null, map);
                    } catch (Exception e) {
                        LogUtils.printStackTrace(e);
                    }
                }, pushType + " after login").start();
            }
        }, new IntentFilter(ACTION_AFTER_LOGIN), Context.RECEIVER_NOT_EXPORTED);
    }

    /** The end of a sign-in: keeps the app proxy and tells the after-login receivers. */
    public static void afterLogin(Context context, IAppProxy proxy) {
        appProxy = proxy;
        context.sendBroadcast(new Intent(ACTION_AFTER_LOGIN).setPackage(context.getPackageName()));
    }
}
