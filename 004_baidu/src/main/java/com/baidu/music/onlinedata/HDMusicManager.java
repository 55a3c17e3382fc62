/*
 * Fetches the lossless song list, either whole or page by page, synchronously or through Jobs on
 * DataRequestThreadPool that report to HDMusicListener. Unlike most managers here, it keeps the
 * Context from the first getInstance call and uses it for every request, so its methods take no
 * context. Both forms use the same URL and the same VALID_TIME argument. Only the paged form sends
 * parameters: page_no, page_size and ver.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.MusicList;

import java.util.HashMap;

/**
 * 获取缓存无损下载的列表管理器
 * 
 */
public class HDMusicManager {

	public interface HDMusicListener {

		public void onGetHDMusic(MusicList musicList);
	}

	private static final long VALID_TIME = 60 * 60 * 1000; // 一个小时的有效时间
	private static volatile HDMusicManager instance;
	/**
	 * Set once, by the constructor that getInstance calls. Later getInstance calls with a
	 * different context still get this one. The no-arg constructor leaves it null.
	 */
	private Context mContext;

	private HDMusicManager() {
	}

	private HDMusicManager(Context context) {
		mContext = context;
	}

	protected static HDMusicManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (HDMusicManager.class) {
			if (instance == null) {
				instance = new HDMusicManager(context);
			}
		}
		return instance;
	}

	/**
	 * Sends no parameter map at all. Only the URL and VALID_TIME go to DataAcquirer.
	 */
	public MusicList getHDMusicListSync() {
		final String url = "http://openapi.baidu.com/rest/2.0/music/hot/highsonglist?";

		return new DataAcquirer<MusicList>().acquire(mContext, url, null, new MusicList(), VALID_TIME);

	}

	public MusicList getHDMusicListSync(final int pageNo, final int pageSize) {
		final MusicList musicList = new MusicList();
		// This check is stricter than in the other managers: pageNo must be 1 or more, so pageNo=0
		// returns the error object.
		if (pageNo <= 0 || pageSize <= 0) {
			musicList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return musicList;
		}

		final String url = "http://openapi.baidu.com/rest/2.0/music/hot/highsonglist?";
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("page_no", String.valueOf(pageNo));
		// The page size is sent exactly as given, without MusicHelper.getPageSize.
		params.put("page_size", String.valueOf(pageSize));
		params.put("ver", "2");
		return new DataAcquirer<MusicList>().acquire(mContext, url, params, musicList, VALID_TIME);
	}

	public Job getHDMusicListAsync(final int pageNo, final int pageSize, final HDMusicListener listener) {
		Job job = new Job() {
			MusicList mMusicList;

			@Override
			protected void run() {
				mMusicList = getHDMusicListSync(pageNo, pageSize);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetHDMusic(mMusicList);
				}

			}

		};
		DataRequestThreadPool.submit(job);
		return job;

	}

	/**
	 * Works like the paged overload but runs the unpaged request. Both report through
	 * onGetHDMusic, so the listener gets no sign of which form produced the list.
	 */
	public Job getHDMusicListAsync(final HDMusicListener listener) {
		Job job = new Job() {
			MusicList mMusicList;

			@Override
			protected void run() {
				mMusicList = getHDMusicListSync();
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetHDMusic(mMusicList);
				}

			}

		};
		DataRequestThreadPool.submit(job);
		return job;
	}
}
