/*
 * Holds the per-session settings that VoiceRecognitionClient reads when it starts a session,
 * including the tone resources, the config handed to the engine and uploader, and the product ID
 * and user-data URL used for statistics. Fields are package-private and read directly inside the
 * package; setters validate some values, and productId is fixed at construction.
 */
package com.baidu.voicerecognition.android;

import android.media.AudioRecord;

public class VoiceRecognitionConfig {



	public static final int SPEECHMODE_SINGLE_SENTENCE = 0;
	public static final int SPEECHMODE_MULTIPLE_SENTENCE = 1;
	
	public static final int MAX_STATISTIC_LENGTH = 128;	
	public static final int SAMPLE_RATE_8K = 8000;
	public static final int SAMPLE_RATE_16K = 16000;
	
	int speechMode = SPEECHMODE_SINGLE_SENTENCE; 
	String serverUrl = Constants.sServerUrl;
	String userDataURL = Constants.sUserDataServerUrl;
	/**
	 * Stays -1 until setSampleRate is called; that setter accepts only 8000 or 16000 and throws
	 * IllegalArgumentException for anything else.
	 */
	int sampleRate = -1;
	boolean isBegineSoundEnabled = false;
	int beginSoundResource;
	boolean isEndSoundEnabled = false;
	int endSoundResource;
	String statisticInfo;
	boolean isToComputeVoicePower = false;
	AudioRecord mMockRecord;
	String mDebugExportDirectory;
	int maxRecordTime;
	final int productId;
	int prop = 0;

    public VoiceRecognitionConfig(int productid) {
        productId = productid;
    }

    public void setServerUrl(String url){
        serverUrl = url;
    }

    /**
     * Zero or negative values are ignored, so the previous value, 0 by default, is kept.
     */
    public void setProp(int pro){
        if(pro > 0)
            prop = pro;
    }

    public void setUserDataUrl(String url){
        userDataURL = url;
    }

    public void setSampleRate(int rate){
        if(rate == 8000 || rate == 16000){
            sampleRate = rate;
        }else{
            throw new IllegalArgumentException("the sample rate can only be set to 8000 or 16000");
        }
    }

    /**
     * The client reads this flag and resource ID at start and plays the resource through
     * MediaPlayer.create before starting the engine.
     */
    public void enableBeginSoundEffect(int soundResourceId){
        isBegineSoundEnabled = true;
        beginSoundResource = soundResourceId;
    }

    public void disableBeginSoundEffect(){
        isBegineSoundEnabled = false;
        beginSoundResource =  0;
    }

    public void enableEndSoundEffect(int soundResourceId){
        isEndSoundEnabled = true;
        endSoundResource = soundResourceId;
    }

    public void disableEndSoundEffect(){
        isEndSoundEnabled = false;
        endSoundResource =  0;
    }

    /**
     * Null or strings longer than 128 characters are silently ignored; for example, a
     * 129-character string leaves the earlier value in place.
     */
    public void setStatisticInfo(String statistic){
        if(statistic == null || statistic.length() > MAX_STATISTIC_LENGTH )
                return;
        statisticInfo = statistic;
    }

    public void enableVoicePower(boolean enable){
        isToComputeVoicePower = enable;
    }

    public void setMockRecord(AudioRecord record) {
        mMockRecord = record;
    }

    public String getExportDirectroyName() {
        return mDebugExportDirectory;
    }
    
    /**
     * Any int is stored; the mode is not checked against the two SPEECHMODE constants.
     */
    public void setSpeechMode(int mode) {  
    	speechMode = mode;
    }
    
    public int getMaxRecordTime() {
    	return maxRecordTime;
    }
    
    public void setMaxRecordTime(int maxRecordTime) {
    	this.maxRecordTime = maxRecordTime;
    }
}
