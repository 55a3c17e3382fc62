package com.baidu.android.speech.asr.slotdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 槽位数据：可启动的已安装程序的名称，随程序安装、卸载更新
 */
class AppSlotSource extends ObservableSlotSource {
    private boolean mStarted = false;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyChanged();
        }
    };

    public AppSlotSource(Context context, String dataType, boolean auto) {
        super(context, dataType, auto);
    }

    @Override
    public List<String> getData() {
        PackageManager pm = mContext.getPackageManager();
        List<String> data = new ArrayList<String>();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            data.add(String.valueOf(info.loadLabel(pm)));
        }
        return data;
    }

    @Override
    public synchronized void start() {
        if (!mStarted) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            mContext.registerReceiver(mReceiver, filter);
            mStarted = true;
        }
    }

    @Override
    public synchronized void stop() {
        if (mStarted) {
            mContext.unregisterReceiver(mReceiver);
            mStarted = false;
        }
    }
}
