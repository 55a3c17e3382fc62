/*
 * Serves as the entry point to the online data managers. Its first construction sends the
 * first-launch and start logs through OnlineDataLog. Each getter forwards the given Context to the
 * named manager's getInstance and returns the result, so callers reach every feature manager
 * through this one object.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.log.OnlineDataLog;

/**
 * 数据模块的入口类
 */
public class OnlineManagerEngine{
    /******************** 单例部分 *************************/
    private static volatile OnlineManagerEngine instance = null;

    /**
     * The logs are sent from the constructor. They therefore go out only when getInstance first
     * builds the singleton, not on every getInstance call.
     */
    private OnlineManagerEngine(Context context) {
        init(context);
    }

    private void init(Context context) {
    	//发送首次安装、启动
    	OnlineDataLog onlineLog = OnlineDataLog.createInstance(context);
    	onlineLog.sendFirstLaunch();
    	onlineLog.sendStartLog();
    }

    public void releaseEngine() {
    }

    /**
     * Follows the same double-checked locking as the managers: an unlocked fast path, then a
     * second null check under the class lock, with a volatile field.
     */
    public static OnlineManagerEngine getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (OnlineManagerEngine.class) {
            if (instance == null) {
                instance = new OnlineManagerEngine(context);
            }
        }
        return instance;
    }

    /******************** 单例部分结束 (注意不要修改和拷贝到其他类)*************************/

    public SearchManager getSearchManager(Context context) {
        // SearchManager, RadioManager, TagManager and TopListManager declare getInstance
        // protected. Code outside this package therefore obtains those managers through these
        // public getters.
        return SearchManager.getInstance(context);
    }
    
    public RadioManager getRadioManager(Context context) {
        return RadioManager.getInstance(context);
    }
    
    public MusicManager getMusicManager(Context context) {
        return MusicManager.getInstance(context);
    }
    
    public TopListManager getTopListManager(Context context) {
        return TopListManager.getInstance(context);
    }
    
    public ArtistManager getArtistManager(Context context) {
        return ArtistManager.getInstance(context);
    }
    
    public TopicManager getTopicManager(Context context) {
        return TopicManager.getInstance(context);
    }

    public AlbumManager getAlbumManager(Context context) {
        return AlbumManager.getInstance(context);
    }

    public LyricManager getLyricManager(Context context) {
        return LyricManager.getInstance(context);
    }

    public HDMusicManager getHDMusicManager(Context context) {
        return HDMusicManager.getInstance(context);
    }

    public TagManager getTagManager(Context context) {
        return TagManager.getInstance(context);
    }

    public FocusManager getFocusManager(Context context) {
        return FocusManager.getInstance(context);
    }
    
    public FreshMusicManager getFreshMusicManager(Context context) {
        return FreshMusicManager.getInstance(context);
    }

}
