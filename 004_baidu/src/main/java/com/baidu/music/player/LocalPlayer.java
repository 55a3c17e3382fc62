package com.baidu.music.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import com.baidu.utils.LogUtil;

import java.io.IOException;

/**
 * Wraps a single MediaPlayer. mIsInitialized is true only after a successful prepare. mHasError is
 * set by the error callback and cleared only by reset().
 */
public class LocalPlayer {

    private static final String TAG = "LocalPlayer";
    private Context mContext;

    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private boolean mIsInitialized = false;
    private boolean mHasError = false;
    private OnCompletionListener mOnCompletionListener;
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;

    private static final int NOT_STARTED = 0;
    private static final int STOPPED = 1;
    private static final int PLAYING = 2;
    private static final int PAUSED = 3;
    private int mStatus = NOT_STARTED;
    
    public LocalPlayer(Context context) {
        mContext = context;
        // Make sure the media player will acquire a wake-lock while
        // playing. If we don't do that, the CPU might go to sleep while the
        // song is playing, causing playback to stop.
        mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * Blocks in prepare() until the source is ready, then marks the player initialized directly.
     * The prepared listener is cleared so no async callback fires for this source. IOException or
     * IllegalArgumentException leaves it uninitialized with no callback; other exceptions
     * propagate.
     */
    public void setDataSource(String path) {
        try {
            reset();
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);

            if (path.startsWith("content://")) {
                mMediaPlayer.setDataSource(mContext, Uri.parse(path));
            } else {
                mMediaPlayer.setDataSource(path);
            }

            // The stream type has to be set before prepare, or MediaPlayer ignores it.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepare();
        } catch (IOException ex) {
            // TODO: notify the user why the file couldn't be opened
            mIsInitialized = false;
            return;
        } catch (IllegalArgumentException ex) {
            // TODO: notify the user why the file couldn't be opened
            mIsInitialized = false;
            return;
        }

        mIsInitialized = true;
    }

    /**
     * Returns as soon as preparation starts. mIsInitialized turns true only in mPreparedlistener,
     * so duration() returns -1 until then. If opening throws, the error listener is called with
     * MEDIA_ERROR_UNKNOWN.
     */
    public void setDataSourceAsync(String path) {
        LogUtil.d(TAG, "+++setDataSourceAsync,path:" + path);
        try {
            reset();
            mMediaPlayer.setOnPreparedListener(mPreparedlistener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);

            if (path.startsWith("content://")) {
                mMediaPlayer.setDataSource(mContext, Uri.parse(path));
            } else {
                mMediaPlayer.setDataSource(path);
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException ex) {
            // TODO: notify the user why the file couldn't be opened
            mIsInitialized = false;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return;
        }
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    // 重置时清除错误标志，否则 duration() 会一直返回 -1
    public void reset() {
        mIsInitialized = false;
        mHasError = false;
        mMediaPlayer.reset();
    }

    public void start() {
        mMediaPlayer.start();
        mStatus = PLAYING;
    }

    public void pause() {
        mMediaPlayer.pause();
        mStatus = PAUSED;
    }

    public void resume() {
        mMediaPlayer.start();
        mStatus = PLAYING;
    }

    /**
     * Calls MediaPlayer.stop only while playing, and swallows any exception. The status becomes
     * STOPPED either way, so position() reports 0.
     */
    public void stop() {
        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {
            // 停止时忽略
        }
        mStatus = STOPPED;

    }

    /**
     * After release the old MediaPlayer cannot be used again.
     */
    public void release() {
        stop();
        mMediaPlayer.release();
        mIsInitialized = false;
    }

    public void prepare() throws IllegalStateException, IOException {
        if (mMediaPlayer == null)
            return;
        mMediaPlayer.prepare();
    }

    public void prepareAsync() throws IllegalStateException, IOException {
        if (mMediaPlayer == null)
            return;
        mMediaPlayer.prepareAsync();
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public int duration() {
        if (mHasError || !isInitialized()) {
            return -1; // 这个地方一定要加初始化判断，否则异步的时候会有问题
        }

        return mMediaPlayer.getDuration();
    }

    /**
     * Returns -1 after an error and 0 after stop(). reset() does not change mStatus, so it stays
     * STOPPED until start() or resume().
     */
    public int position() {
        if (mHasError) {
            return -1;
        }

        if (mStatus == STOPPED) {
            return 0;
        }
        return mMediaPlayer.getCurrentPosition();
    }

    /**
     * Always starts playback after seeking, even when paused. The return value is the requested
     * position, not the one actually reached.
     */
    public int seek(int whereto) {
        if (mHasError) {
            return -1;
        }

        mMediaPlayer.seekTo(whereto);
        start();
        return whereto;
    }

    public void setVolume(float vol) {
        mMediaPlayer.setVolume(vol, vol);
    }

    /**
     * getAudioSessionId needs API 9 (Gingerbread); 0 is returned on older devices.
     */
    public int getSessionId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return mMediaPlayer.getAudioSessionId();
        } else {
            return 0;
        }
    }

    MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        };
    };

    MediaPlayer.OnPreparedListener mPreparedlistener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            mIsInitialized = true;
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared();
            }
        };
    };

    /**
     * On any error the player is released and replaced by a new MediaPlayer. The new one has no
     * listeners until the next setDataSource call. Every path reapplies the wake lock. mHasError
     * stays true until reset().
     */
    MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            // TODO: do it right
            mHasError = true;

            switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                mIsInitialized = false;
                mMediaPlayer.release();
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setWakeMode(mContext,
                        PowerManager.PARTIAL_WAKE_LOCK);
                break;
            default:
                mIsInitialized = false;
                mMediaPlayer.release();
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setWakeMode(mContext,
                        PowerManager.PARTIAL_WAKE_LOCK);
                break;
            }
            // The boolean goes back to MediaPlayer. True means the error was handled, so its
            // completion callback is not invoked.
            if (mOnErrorListener != null) {
                return mOnErrorListener.onError(what, extra);
            }
            return true;
        };
    };

    /**
     * Callback interface when the media player has successfully prepared the file
     */
    public interface OnPreparedListener {
        void onPrepared();
    }

    /**
     * Callback interface when the file is done playing
     */
    public interface OnCompletionListener {
        void onCompletion();
    }

    /**
     * Callback interface when the media player encounters an error
     */
    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

}
