/*
 * Base for audio uploaders that report to an Android Handler. Each status becomes a message with
 * the code as what and the uploader as obj, so setHandler must be called first.
 */
package com.baidu.voicerecognition.android;

import android.os.Handler;

import org.json.JSONObject;

public abstract class DataUploader {
    protected Handler mHandler;
    
    public abstract void onReceiveData(byte[] data, boolean isSentenceEnd, boolean isLastData);
    public abstract void stop();
    public abstract VoiceResult getResult();
    public abstract JSONObject getJsonResult();

    void setHandler(Handler handler) {
        mHandler = handler;
    }
    
    protected void notifyNetworkStatus(int status) {
        mHandler.obtainMessage(status, this).sendToTarget();
    }
}
