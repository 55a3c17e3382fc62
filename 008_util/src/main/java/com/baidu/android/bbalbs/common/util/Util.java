/*
 * Static helpers: MD5 and hex formatting pass straight to MD5Util, and a service check asks
 * ActivityManager for running services to see whether this process hosts any service besides a
 * named one.
 */
package com.baidu.android.bbalbs.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.bbalbs.common.security.MD5Util;

import java.util.List;

public final class Util {

    private Util() {

    }

    public static String toMd5(byte[] param, boolean bUpperCase) {
        return MD5Util.toMd5(param, bUpperCase);
    }

    public static String toHexString(byte[] b, String separator, boolean isUpperCase) {
        return MD5Util.toHexString(b, separator, isUpperCase);
    }

    /**
     * 判断当前进程内的其他Service除了mServiceName来启动得到的，是否有其他Service开启。
     *
     * 注意: 如果当前进程哪怕只有1/N个Service存活，这个函数会返回true。
     */
    public static boolean hasOtherServiceRuninMyPid(Context mCtx, String mServiceName) {
        boolean bOtherService = false;
        ActivityManager am = (ActivityManager) mCtx.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 running services come back, so a matching service beyond that limit goes
        // unseen and false is returned.
        List<ActivityManager.RunningServiceInfo> lRunningSrvInfo = am.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo oInfo : lRunningSrvInfo) {
            // A service counts only if it shares this process's pid and its class name differs
            // from mServiceName.
            if (oInfo.pid == android.os.Process.myPid() &&
                    !TextUtils.equals(oInfo.service.getClassName(), mServiceName)) {
                bOtherService = true;
                break;
            }
        }

        return bOtherService;
    }
}
