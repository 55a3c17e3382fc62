/*
 * Runs speech recognition through VoiceRecognitionClient and turns the recognized texts into
 * playback commands for one listener. start() hands the inner listener and config to the SDK. That
 * listener's status callback updates mIsRecognizing and starts or stops a thread that posts
 * decibel readings every 100 ms. On completion it parses the JSON item list into mResultList, and
 * checkOutCommand then fires at most one command callback, trying every result against the
 * built-in words before any client-registered word. A lock flag kept across sessions changes how
 * plain text is matched, and the single instance is created only when OAuthHelper.validate passes.
 */
package com.baidu.music.voice;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.android.speech.SpeechConfig;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.utils.CollectionUtil;
import com.baidu.utils.LogUtil;
import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.baidu.voicerecognition.android.RecognitionConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音命令解析类
 */

public class VoiceController {

	private Context mContext;
	/**
	 * Client-registered command words, consulted only when no result matches a built-in command;
	 * matched as substrings in list order.
	 */
	private ArrayList<String> mExtendCommandList;
	private IVoiceCommandListener mVoiceCommandListener;
	private IVoiceControllerStateListener mVoiceControllerStateListener;
	/**
	 * Recognized texts of the latest completed session, in the order of the SDK's item array;
	 * cleared at each completion before refilling.
	 */
	private ArrayList<String> mResultList;
	
	private VoiceRecognizeListener mVoiceRecognizeListener;
	private RecognitionConfig mConfig;
	private static final String SERVER_URL = "http://vse.baidu.com/echo.fcgi";
	
	private final String COMMAND_PLAY = "播放";
	private final String COMMAND_PAUSE = "暂停";
	private final String COMMAND_STOP = "停止";
	private final String COMMAND_PREV = "上一首";
	private final String COMMAND_NEXT = "下一首";
	private final String COMMAND_LOCK = "锁定";
	private final String COMMAND_UNLOCK = "解锁";
	
	/**
	 * Set by a recognized lock command and cleared by unlock; it lives on the singleton, so it
	 * carries over between sessions until changed.
	 */
	private boolean mLocked = false;
	
	/**
	 * Read only when recording starts, so enabling it during a session first takes effect on the
	 * next one; nothing here turns it off.
	 */
	private boolean mVoicePowerEnabled = false;
	/**
	 * Built with new Handler() in the constructor, so it posts to the Looper of the thread that
	 * first created the instance, and volume callbacks run on that thread.
	 */
	private Handler mHandler;
	private static final int POWER_UPDATE_INTERVAL = 100; //100ms
	private VolumeUpdater mVolumeUpdateThread;
	
	private static final String TAG = "VoiceController";
	
	private boolean mIsRecognizing = false;

	class VoiceRecognizeListener implements VoiceRecognitionClient.RecognitionListener2
	{
		public void onStatus(int status, Object obj)
		{
			switch (status)
			{
			// A new VolumeUpdater for each recording; the earlier one was interrupted when its
			// session ended.
			case 0: // 开始录音
				mIsRecognizing = true;
				if(mVoicePowerEnabled)
				{
					mVolumeUpdateThread = new VolumeUpdater();
					mVolumeUpdateThread.start();
				}
				break;
				
			case 4: // 识别开始
				if(mVoiceControllerStateListener != null)
				{
					mVoiceControllerStateListener.onRecognizeStarted();
				}
				break;
			
			case 5: // 识别完成，obj为识别结果(JSON)，其 item 为识别结果列表
				// 终止音量更新线程
				if(mVolumeUpdateThread != null)
				{
					mVolumeUpdateThread.interrupt();
				}
				mIsRecognizing = false;
				// Clearing first means a failed or empty parse leaves no results, so
				// checkOutCommand returns without any callback; for {"item":["下一首","播放"]} the list
				// holds both strings, tried in that order.
				mResultList.clear();
				try {
					JSONArray items = obj == null ? null : new JSONObject(obj.toString()).optJSONArray("item");
					for (int i = 0; items != null && i < items.length(); i++)
						mResultList.add(items.optString(i));
				} catch (JSONException e) {
					LogUtil.d(TAG, "result: " + e);
				}
				LogUtil.d(TAG, "mResultList : " + mResultList);
				checkOutCommand();
				
				if(mVoiceControllerStateListener != null)
				{
					mVoiceControllerStateListener.onFinish();
				}
				break;
			
			// A cancel during recording reports onCancel then onFinish and checks no commands.
			case 61440: // 录音时被取消
				if(mVolumeUpdateThread != null)
				{
					mVolumeUpdateThread.interrupt();
				}
				mIsRecognizing = false;
				if(mVoiceControllerStateListener != null)
				{
					mVoiceControllerStateListener.onCancel();
				}
				
				if(mVoiceControllerStateListener != null)
				{
					mVoiceControllerStateListener.onFinish();
				}
				break;
			
			// Only resets the volume thread and the flag; the listener hears of the failure
			// through onProgress.
			case 65535: // 语音识别错误
				if(mVolumeUpdateThread != null)
				{
					mVolumeUpdateThread.interrupt();
				}
				mIsRecognizing = false;
				break;
			}
		}

		/**
		 * Each call is forwarded as onError with the SDK's type and code, followed by onFinish.
		 */
		public void onProgress(int type, int errorCode) {
			if(mVoiceControllerStateListener != null)
			{
				mVoiceControllerStateListener.onError(type, errorCode);
			}
			if(mVoiceControllerStateListener != null)
			{
				mVoiceControllerStateListener.onFinish();
			}
		}

		public void onEvent(int status, Object obj) {
			
		}
		
	}
	
	/**
	 * Double-checked locking: volatile makes a fully constructed instance visible to threads that
	 * skip the synchronized block.
	 */
	private static volatile VoiceController instance;
	private VoiceController(){}

	private VoiceController(Context context, int pid)
	{
		mContext = context;
		
		mConfig = new RecognitionConfig(pid);
		mConfig.setLanguage(SERVER_URL);
		// the client sends the SDK's extras ("app_key=...") with a session's first request
		SpeechConfig.putExtra("app_key", OAuthHelper.getAppKey(context));

		mExtendCommandList = new ArrayList<String>();
		mResultList = new ArrayList<String>();
		mVoiceRecognizeListener = new VoiceRecognizeListener();
		
		mHandler = new Handler();
	}
	
	/**
	 * Returns null while OAuthHelper.validate fails, and the next call validates again; once
	 * created, the context and pid of later calls are ignored.
	 */
	public static VoiceController getInstance(Context context, int pid)
	{
		if(instance != null)
		{
			return instance;
		}
		
		synchronized(VoiceController.class)
		{
			if(instance == null)
			{
				if(OAuthHelper.validate(context))
				{
					instance = new VoiceController(context, pid);
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * 客户端自定义实现的命令
	 * 
	 * @param curlist
	 */
	public void setExtendCommands(ArrayList<String> curlist)
	{
		// A null or empty list leaves the current words in place; otherwise the new list replaces
		// them.
		if(curlist==null || curlist.isEmpty())
			return;
		
		mExtendCommandList.clear();
		mExtendCommandList.addAll(curlist);
	}
	
	public void setVoiceControllerStateListener(IVoiceControllerStateListener listener)
	{
		mVoiceControllerStateListener = listener;
	}
	
	public void setVoiceCommandListener(IVoiceCommandListener listener)
	{
		mVoiceCommandListener = listener;
	}
	
	/**
	 * 设置启用分贝更新回调
	 * 
	 */
	public void enableVoicePower()
	{
		mVoicePowerEnabled = true;
	}
	
	
	/**
	 * 启动语音识别
	 */
	public void start()
	{
		// onStart is reported only when the SDK returns 0; any other result gives no callback.
		int result = VoiceRecognitionClient.getInstance(mContext).start(mVoiceRecognizeListener, mConfig);
		
		if(result == 0)
		{
			//没有错误
			if(mVoiceControllerStateListener != null)
			{
				mVoiceControllerStateListener.onStart();
			}
		}			
	}
	
	public void cancel()
	{
		VoiceRecognitionClient.getInstance(mContext).cancel();
	}
	
	
	/**
	 * 释放SDK实例，最好在APP结束使用SDK时调用
	 */
	public void destroy()
	{
		// Releases the SDK's shared client; this singleton keeps its listeners, lock flag and
		// command words.
		VoiceRecognitionClient.release();
	}
	
	private void checkOutCommand()
	{
		// Built-in commands win over client words even in later results: for results
		// ["收藏歌曲","下一首"] with client word "收藏", the first loop fires onNext and the second loop
		// never runs.
		if(mVoiceCommandListener==null || CollectionUtil.isEmpty(mResultList))
			return;
		
		boolean isWork = false;
		
		for(String curCMD:mResultList)
		{
			isWork = checkCommand(curCMD);
			if(isWork)
			{
				return;
			}
		}
		
		for(String curCMD:mResultList)
		{
			if(checkExtendCommand(curCMD))
				return;
		}
	}
	
	/**
	 * 判断是否含有库设计好的语音识别
	 * @param text
	 * @return
	 */
    private boolean checkCommand(String text) {
    	// Tests run in a fixed order and the first hit wins, so "暂停播放" gives onPause, not onPlay;
    	// while locked, text with none of the other words still reaches PlayCommand, which accepts
    	// it whole.
    	if(TextUtils.isEmpty(text))
    		return false;
    	
    	boolean result = true;
    	
    	PlayCommand playCommand = new PlayCommand();
    	if (mLocked && text.contains(COMMAND_UNLOCK)) {
			mVoiceCommandListener.onUnlock();
			mLocked = false;
		} else if (!mLocked && text.contains(COMMAND_LOCK)) {
			mLocked = true;
			mVoiceCommandListener.onLock();
		} else if(text.contains(COMMAND_PAUSE)){
			mVoiceCommandListener.onPause();
		} else if(text.contains(COMMAND_STOP)){
			mVoiceCommandListener.onStop();
		} else if (text.contains(COMMAND_PREV)) {
			mVoiceCommandListener.onPrev();
		} else if (text.contains(COMMAND_NEXT)) {
			mVoiceCommandListener.onNext();
		} else if (playCommand.parse(text, mLocked)) {
			mVoiceCommandListener.onPlay(playCommand.mMusic);
		} else {
			result = false;
		}
    	
    	return result;
    }
    
    /**
     * 判断是否含有客户端自定义载入的语音识别
     * 规定遇到第一个匹配得语音，立即反馈
     * @param curTxt
     * @return
     */
    private boolean checkExtendCommand(String curTxt)
    {
    	// The listener gets the registered word, not the recognized text; with words
    	// ["收藏","收藏歌单"], the text "收藏歌单" gives onExtend("收藏").
    	if(TextUtils.isEmpty(curTxt) || mExtendCommandList.isEmpty())
    		return false;
    	
    	boolean hitCommond = false;
    	
    	for(String curCMD:mExtendCommandList)
    	{
    		if(curTxt.contains(curCMD))
    		{
    			hitCommond = true;
    			mVoiceCommandListener.onExtend(curCMD);
    			break;
    		}
    	}
    	
    	return hitCommond;
    }
    
    /**
     * mMusic is everything after the first 播放, e.g. "播放稻香" gives "稻香" and a bare "播放" gives an
     * empty string; when locked, a text without 播放 is the music as a whole.
     */
    private class PlayCommand {

		private String mMusic;

		/**
		 * Returns false only when unlocked and the text lacks 播放; every other case sets mMusic and
		 * returns true.
		 */
		public boolean parse(String text, boolean locked) {
			int index = text.indexOf(COMMAND_PLAY);
			if (!locked && index < 0) {
				return false;
			}

			mMusic = index < 0 ? text : text.substring(index + COMMAND_PLAY.length());
			if (TextUtils.isEmpty(text)) {
				return true;
			}
			if (mMusic == null) {
				mMusic = "";
			}
			return true;
		}
	}

	/**
	 * True from the recording-start status until a completion, cancel or error status arrives.
	 */
	public boolean isRecognizing()
	{
		return mIsRecognizing;
	}

	
    /**
     * Polls the SDK's decibel level every POWER_UPDATE_INTERVAL ms by posting to mHandler, so both
     * the reading and the listener call run on the handler's thread.
     */
    private class VolumeUpdater extends Thread
    {
		/**
		 * Set by interrupt() so the loop also stops when the interrupt lands between sleeps;
		 * runnables already posted still run.
		 */
		private boolean isInterrupted = false;

		@Override
		public void interrupt() {
			isInterrupted  = true;
			super.interrupt();
		}

		@Override
		public void run() {
			while(!isInterrupted)
			{
				try {
					mHandler.post(new Runnable() {
						public void run() {
							long curVolume = VoiceRecognitionClient.getInstance(mContext).getCurrentDBLevelMeter();
							if(mVoiceControllerStateListener != null)
							{
								mVoiceControllerStateListener.onUpdateVolume(curVolume);
							}
						}
					});
					// An interrupt during the sleep throws and ends the loop at once.
					Thread.sleep(POWER_UPDATE_INTERVAL);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
    }
    
}
