/*
 * Fetches the focus picture list from the remote music open API, either directly through
 * getFocusListSync or in a Job on DataRequestThreadPool that hands the result to FocusListener.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.FocusList;

/**
 * 获取焦点图片管理类
 * 
 */
public class FocusManager {

	public static interface FocusListener {

		public void onGetFocusList(FocusList focusList);
	}

	/**
	 * This value, 10 * 1000 = 10000, is passed as the extra fifth argument to
	 * DataAcquirer.acquire. The fresh-music manager passes a larger value of the same kind.
	 */
	private static final long VALID_TIME = 10 * 1000;
	private static volatile FocusManager instance;

	protected FocusManager(Context context) {
	}

	protected static FocusManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (FocusManager.class) {
			if (instance == null) {
				instance = new FocusManager(context);
			}
		}
		return instance;
	}

	public Job getFocusListAsync(final Context context,
			final FocusListener listener) {
		// The result moves from run to onPostRun through the mFocusList field. No listener means
		// the result is dropped.
		Job job = new Job() {
			FocusList mFocusList;

			@Override
			protected void run() {
				mFocusList = getFocusListSync(context);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetFocusList(mFocusList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
		return job;
	}

	/**
	 * 获取焦点图片列表
	 */
	public FocusList getFocusListSync(Context context) {
		final String url = "http://openapi.baidu.com/rest/2.0/music/plaza/getFocusPic?";
		// There is no parameter map and no input to check, so every call goes straight to
		// DataAcquirer with a new FocusList.
		return new DataAcquirer<FocusList>().acquire(context, url, null,
				new FocusList(), VALID_TIME);
	}

}
