/*
 * Tracks which grammar resources have changed, so that a recognition session can load only those
 * before it starts. Slot data sources are watched through their java.util.Observable; both the
 * initial registration and later updates add a source to a pending list, which getSlotData drains.
 * Navigation data works the same way with a single value and a changed flag, drained by
 * getNavigationData. Every public method and the observer's update share the ResManager lock.
 */
package com.baidu.android.speech.asr.engine;

import android.content.Context;

import com.baidu.android.speech.asr.slotdata.ISlotDataSource;
import com.baidu.android.speech.asr.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ResManager {
	private List<ISlotDataSource> mSlotDataSource; // 槽位数据，在离线语法识别中有用
	private SlotDataObserver mSlotDataObserver; // 槽位数据观察者，用于更新槽位数据
	/**
	 * The observer adds a source only if it is not already present by identity, but registration
	 * adds each source without that check, and the list is not cleared when the source list is
	 * replaced.
	 */
	private List<ISlotDataSource> mChangedSlotData = new ArrayList<ISlotDataSource>(); // 存放位数据观察者状态发生变化过的，以便识别开始前加载
	private NavData mNavData;
	private boolean mNavResChanged = false; // 导航语法资源是否改变过
	private static final String TAG = "ResManager";
	
	/**
	 * The context argument is not stored.
	 */
	public ResManager(Context context) {}
	
	/*
	 * 设置槽数据提供者
	 */
	public synchronized void setSlotData(List<ISlotDataSource> slotData) {
		// A null list is ignored and leaves the current sources and observer in place. Otherwise
		// the old observer is detached from the previous sources before a fresh one is attached to
		// the new ones.
		if (slotData != null) {
			unRegisterSlotDataObserver();
			this.mSlotDataSource = slotData;
			mSlotDataObserver = new SlotDataObserver();  // 创建槽位更新对象观察者
			registerSlotDataObserver(); // 监听槽位更新
		}
	}
	
	/*
	 * 获取已经更新过的槽位数据
	 */
	public synchronized List<ISlotDataSource> getSlotData() {
		// Returns a copy and then empties the pending list, so each change is handed out once; a
		// second call with no updates in between returns an empty list.
		List<ISlotDataSource> t = new ArrayList<ISlotDataSource>();
		for (int i = 0; i < mChangedSlotData.size(); i++) {
			t.add(mChangedSlotData.get(i));
		}
		
		mChangedSlotData.clear();
		return t;
	}
	
	/*
	 * 导航语法更新参数
	 */
	public synchronized void setNavigationData(NavData data) {
		if (null != data) {
			this.mNavData = data;
			mNavResChanged = true;
		}
	}
	
	/*
	 * 获取更新过的导航资源
	 */
	public synchronized NavData getNavigationData() {
		// Returns a copy of the latest data only if it was set since the previous call, and null
		// otherwise; either way the flag is reset.
		NavData t = null;
		if (mNavResChanged) {
			t = new NavData(mNavData);
		}
		mNavResChanged = false;
		return t;
	}
	
	public synchronized void destroy() {
		unRegisterSlotDataObserver();
	}
	
	private void registerSlotDataObserver() {
		if (mSlotDataSource != null) {
			for (int i = 0; i < mSlotDataSource.size(); i++) {
				ISlotDataSource data = mSlotDataSource.get(i);
				if (data != null)  {
					// Each new source starts out pending, so the first getSlotData after
					// setSlotData returns all of them.
					mChangedSlotData.add(data); // 保存未发生变化之前的初始值
					Observable obsevable = data.getObserverManager();
					if (obsevable != null) {// 添加观察者
						obsevable.addObserver(mSlotDataObserver);
					}
				}
			}
		}
	}
	
	private void unRegisterSlotDataObserver() {
		if (mSlotDataSource != null) {
			for (int i = 0; i < mSlotDataSource.size(); i++) {
				ISlotDataSource data = mSlotDataSource.get(i);
				if (data != null)  {
					Observable obsevable = data.getObserverManager();
					if (obsevable != null) {// 移除观察者
						obsevable.deleteObserver(mSlotDataObserver);
					}
				}
			}
		}
	}
	
	// 槽位数据观察者，用于监听槽位数据，当槽位数据改变时（加载时），记录对应槽位资源。
	private class SlotDataObserver implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			LogUtils.d(TAG, "update data " + data);
			// 记录发生变化的槽位数据，已记录过的不重复添加
			synchronized (ResManager.this) {
				// The argument passed to notifyObservers, not the Observable itself, must be the
				// changed source; anything else is ignored.
				if (data != null && data instanceof ISlotDataSource) {
					ISlotDataSource t = (ISlotDataSource)data;
					boolean isExist = false;
					for (int i = 0; i < mChangedSlotData.size(); i++) {
						if (t == mChangedSlotData.get(i)) {
							isExist = true;
							break;
						}
					}
					if (!isExist) {
						mChangedSlotData.add((ISlotDataSource)data);
					}
				}
			}
		}
	}
	
	public static class NavData {
		public String navLmfile;
		public String navSlotfile;
		public String navSlotlinkfile;
		
		public NavData(String navLmfile, String navSlotfile, String navSlotlinkfile) {
			this.navLmfile = navLmfile;
			this.navSlotfile = navSlotfile;
			this.navSlotlinkfile = navSlotlinkfile;
		}
		
		public NavData(NavData data) {
			// Passing null or the same object leaves all three fields null.
			if (data != null && this != data) {
				this.navLmfile = data.navLmfile;
				this.navSlotfile = data.navSlotfile;
				this.navSlotlinkfile = data.navSlotlinkfile;
			}
		}
	}

}
