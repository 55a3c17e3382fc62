/*
 * Runs a song-recognition session through VoiceRecognitionClient and reports to one
 * VoiceRecongnizeListener: recording start, a parsed SongRecognitionResult, or a
 * VoiceRecongnizeStatusCode error. start() checks connectivity first, then hands the inner
 * listener and config to the SDK. The inner listener's status callback parses the completion JSON
 * with Gson, and its progress callback maps SDK error codes. The listener must be set before
 * start(), since every report path calls it without a null check.
 */
package com.baidu.music.voice.recongnize;

import android.content.Context;

import com.baidu.utils.LogUtil;
import com.baidu.utils.NetworkUtil;
import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.baidu.voicerecognition.android.RecognitionConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class VoiceRecongnizeManager {
    private static final String TAG = VoiceRecongnizeManager.class
	    .getSimpleName();
    private RecognitionConfig config;
    private static final String SERVER_URL = "http://203.0.113.10:9527/echo.fcgi";

    public interface VoiceRecongnizeListener {
	public void onRecongnizing();

	public void onFinished(SongRecognitionResult result);

	public void onError(int errorCode);
    }

    public void setVoiceClientStatusChangeListener(
	    VoiceRecongnizeListener l) {
	listener = l;
    }

    private static volatile VoiceRecongnizeManager instance;
    private VoiceRecongnizeListener listener;
    private VoiceRecognitionClient.RecognitionListener2 statusChangelistener;
    private Context context;

    /**
     * Double-checked creation of the single instance; the context and partnerID of later calls are
     * ignored.
     */
    public static VoiceRecongnizeManager getInstance(Context mContext,
	    int partnerID) {
	if (instance != null) {
	    return instance;
	}
	synchronized (VoiceRecongnizeManager.class) {
	    if (instance == null) {
		instance = new VoiceRecongnizeManager(
			mContext, partnerID);
	    }
	}
	return instance;
    }

    private VoiceRecongnizeManager(Context mContext, int partnerID) {
	context = mContext;
	statusChangelistener = new MyVoiceClientStatusChangeListener();
	initRecognition(partnerID);
    }

    private void initRecognition(int partnerID) {
	config = new RecognitionConfig(partnerID);
	// the setting baidu.music.recongnize.server points the recognition at another server
	config.setLanguage(System.getProperty("baidu.music.recongnize.server", SERVER_URL));
    }

    public void start() {
	// With no network the listener gets ERROR_NETWORK_DISCONNECT and the SDK is not started.
	if (!NetworkUtil.isNetworkConnected(context)) {
	    listener.onError(VoiceRecongnizeStatusCode.ERROR_NETWORK_DISCONNECT);
	    return;
	}
	int result = VoiceRecognitionClient.getInstance(context)
		.start(statusChangelistener, config);
	LogUtil.d(TAG, "in start code = " + result);
	// Results 0 and 4 pass silently; any other start result is reported as ERROR_OTHER.
	switch (result) {
	case 0:
	    break;

	case 4:
	    break;
	default:
	    listener
		    .onError(VoiceRecongnizeStatusCode.ERROR_OTHER);
	    break;
	}
    }

    /**
     * Makes the same SDK cancel call as cancel().
     */
    public void stop() {
	VoiceRecognitionClient.getInstance(context)
		.cancel();
    }

    public void cancel() {
	VoiceRecognitionClient.getInstance(context)
		.cancel();
    }

    public void release() {
	VoiceRecognitionClient.release();
    }

    private final class MyVoiceClientStatusChangeListener implements
	    VoiceRecognitionClient.RecognitionListener2 {

	public void onEvent(int arg0, Object arg1) {
	}

	public void onStatus(int status, Object obj) {
	    LogUtil.d(TAG, "onClientStatusChange status = " + status);
	    switch (status) {

	    case 0:
		listener.onRecongnizing();
		break;

	    case 5:
		// A null obj, unparsable JSON, or a parsed result whose songId is null or 0 all end in
		// onFinished(null); the finally block reports whatever the parse left.
		if (obj == null) {
		    listener.onFinished(null);
		    break;
		}
		Gson gson = new Gson();
		SongRecognitionResult songRecongResult = null;
		try {
		    songRecongResult = gson.fromJson(obj.toString(),
			    SongRecognitionResult.class);
		} catch (JsonSyntaxException e) {
		    songRecongResult = null;
		} finally {
		    if (songRecongResult != null && (songRecongResult.songId == null || 0 == songRecongResult.songId)) {
			songRecongResult = null;
		    }
		    listener.onFinished(songRecongResult);
		}
		break;

	    case 65535:
		// onProgress has reported the error
		LogUtil.d(TAG, "onClientStatusChange error = "
			+ status);
		break;
	    default:
		break;
	    }
	}

	public void onProgress(int errorType, int errorCode) {
	    LogUtil.d(TAG, "onError, errorType=" + errorType + ", errorCode="
		    + errorCode);
	    int errorCodeTemp = VoiceRecongnizeStatusCode.ERROR_OTHER;
	    // Three SDK codes get their own status: for example 0x50001 becomes ERROR_NETWORK_TIMEOUT
	    // (2), and any unlisted code becomes ERROR_OTHER (10); errorType is only logged.
	    switch (errorCode) {
	    case 0x40002:
		errorCodeTemp = VoiceRecongnizeStatusCode.ERROR_NETWORK_INTERNAL;
		break;
	    case 0x50001:
		errorCodeTemp = VoiceRecongnizeStatusCode.ERROR_NETWORK_TIMEOUT;
		break;
	    case 0x51005:
		errorCodeTemp = VoiceRecongnizeStatusCode.ERROR_PID;
		break;
	    default:
		break;
	    }
	    listener.onError(errorCodeTemp);

	}

    }

}
