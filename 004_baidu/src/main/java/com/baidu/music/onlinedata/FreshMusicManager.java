/*
 * Fetches the new-song recommendation list as a MusicList, either synchronously or in a Job on
 * DataRequestThreadPool that reports to FreshMusicListener. getInstance hands out a single lazily
 * created instance.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.MusicList;

import java.util.HashMap;

/**
 * 获取新歌推荐管理类
 * 
 */
public class FreshMusicManager {

	public static interface FreshMusicListener {

		void onGetFreshMusic(MusicList musicList);
	}

	/**
	 * This value is passed to DataAcquirer.acquire with each request: 30 * 60 * 1000 = 1800000.
	 */
	private static final long VALID_TIME = 30 * 60 * 1000;

	private static volatile FreshMusicManager instance;

	protected FreshMusicManager(Context context) {
	}

	public Job getFreshMusicListAsync(final Context context, final int limit,
			final FreshMusicListener listener) {
		Job job = new Job() {
			MusicList mMusicList;

			@Override
			protected void run() {
				mMusicList = getFreshMusicListSync(context, limit);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetFreshMusic(mMusicList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
		return job;
	}

	/**
	 * 获取新歌推荐列表
	 */
	public MusicList getFreshMusicListSync(Context context, final int limit) {
		final MusicList musicList = new MusicList();
		// Only negative limits are rejected. A limit of 0 passes and goes to
		// MusicHelper.getPageSize like any other value.
		if (limit < 0) {
			musicList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return musicList;
		}
		final String url = "http://openapi.baidu.com/rest/2.0/music/plaza/newarrival?";
		// The limit doubles as the page size after passing through MusicHelper.getPageSize.
		final int rn = MusicHelper.getPageSize(limit);
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("page_size", String.valueOf(rn));
		return new DataAcquirer<MusicList>().acquire(context, url, params,
				musicList, VALID_TIME);
	}

	/**
	 * Uses the same double-checked locking as the other managers, written with the outer null
	 * check wrapping the lock. The context is not kept.
	 */
	protected static FreshMusicManager getInstance(Context context) {
		if (instance == null) {
			synchronized (FreshMusicManager.class) {
				if (instance == null) {
					instance = new FreshMusicManager(context);
				}
			}
		}
		return instance;
	}

}
