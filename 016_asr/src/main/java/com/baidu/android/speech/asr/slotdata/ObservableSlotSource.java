/*
 * Base for slot sources whose data can change: subclasses supply getData plus start and stop for
 * listening, and call notifyChanged when the underlying data may have changed. notifyChanged
 * reloads the data and passes this source to observers only when the list's hash code differs from
 * the last one seen. When auto is true, adding or removing observers calls start while at least
 * one observer is registered and stop once none remain.
 */
package com.baidu.android.speech.asr.slotdata;

import android.content.Context;
import android.util.Log;

import com.baidu.android.speech.asr.NoProGuard;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 槽位抽象类，提供槽位数据
 * 
 */
public abstract class ObservableSlotSource implements ISlotDataSource, NoProGuard {
    private static final String TAG = "ObservableSlotSource";
    private String mDataType;
    private boolean mAuto;
    protected Context mContext;
    private Observable mObserverManager = new ObserverManager();
    /**
     * -1 means no data has been seen yet; it is also the value recorded when getData returns null.
     */
    private int mLastHashCode = -1;


    public ObservableSlotSource(Context context, String dataType, boolean auto) {
        // Holding the application context rather than the caller's keeps this long-lived source
        // from tying up a shorter-lived context.
        mContext = context.getApplicationContext();
        mDataType = dataType;
        mAuto = auto;
    }

    @Override
    public String getDataType() {
        return mDataType;
    }

    @Override
    public Observable getObserverManager() {
        return mObserverManager;
    }

    protected void notifyChanged() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "notifyChanged Observer size is " + mObserverManager.countObservers());
        }
        List<String> data = getData();
        int hashCode = -1;
        if (data != null && data.size() >= 0) {
            hashCode = data.hashCode();
        }
        // Example: two calls that return the same list give equal hashes, so the second notifies
        // nobody; a null result after real data gives -1, which differs, so observers are told.
        if (mLastHashCode != hashCode) {
            mLastHashCode = hashCode;
            mObserverManager.notifyObservers(this);
        } else {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "data not changed");
            }
        }

    }

    /**
     * 开始监听
     */
    public abstract void start();

    /**
     * 停止监听
     */
    public abstract void stop();

    /**
     * Does nothing unless auto is set; start runs again on every added observer even if listening
     * has already begun, so start and stop must tolerate repeated calls.
     */
    private void checkStates() {
        if (mAuto) {
            if (mObserverManager.countObservers() == 0) {
                stop();
            } else {
                start();
            }
        }
    }

    /**
     * 观察者管理
     * 
     */
    private final class ObserverManager extends Observable {

        @Override
        public void addObserver(Observer observer) {
            super.addObserver(observer);
            checkStates();

        }

        @Override
        public void notifyObservers(Object data) {
            // java.util.Observable delivers only after setChanged, so the state is marked changed
            // on every call; the hash check in notifyChanged is what filters out unchanged data.
            setChanged();
            super.notifyObservers(data);
        }

        @Override
        public synchronized void deleteObserver(Observer observer) {
            super.deleteObserver(observer);
            checkStates();
        }

        @Override
        public synchronized void deleteObservers() {
            super.deleteObservers();
            checkStates();
        }
    }
}
