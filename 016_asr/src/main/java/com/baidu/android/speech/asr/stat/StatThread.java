package com.baidu.android.speech.asr.stat;

import android.content.Context;

import com.baidu.android.utils.stat.AsrUtils;

/**
 * Uploads the stored recognition records for the app id that the licence names, when due.
 */
public class StatThread extends Thread {
    private Context mContext;
    private String mAppId;

    public StatThread(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    @Override
    public void run() {
        AsrUtils.uploadStatsIfDue(mContext, mAppId);
    }
}
