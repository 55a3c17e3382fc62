/*
 * Fetches album data from the remote music open API in three forms: a page of recommended albums,
 * a list of new albums, and the details of one album. Each query has a Sync method that checks its
 * arguments, fills a string parameter map and passes the URL, the map and an empty result object
 * to DataAcquirer. Each Async twin runs that Sync call inside a Job submitted to
 * DataRequestThreadPool and reports the result through one AlbumListener method. Invalid arguments
 * never reach the network: the new result object is returned at once with ERROR_INVALID_PARAMETER
 * set.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.Album;
import com.baidu.music.model.AlbumList;
import com.baidu.music.model.BaseObject;

import java.util.HashMap;

public class AlbumManager {

	/**
	 * The lazily built single instance is volatile, so the unlocked first check in getInstance
	 * sees only a fully constructed object.
	 */
	private static volatile AlbumManager instance;

	public interface AlbumListener {
		public void onGetAlbumList(AlbumList list);

		public void onGetNewAlbumList(AlbumList list);

		public void onGetAlbum(Album album);
	}

	protected AlbumManager(Context context) {
	}

	/**
	 * Uses double-checked locking. Once the instance exists, the fast path skips the lock. The
	 * second check inside the lock stops two racing first callers from each building one. The
	 * constructor does not keep the context argument.
	 */
	protected static AlbumManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (AlbumManager.class) {
			if (instance == null) {
				instance = new AlbumManager(context);
			}
		}
		return instance;
	}

	public Job getAlbumListAsync(final Context context, final int pageNo,
			final int pageSize, final AlbumListener listener) {
		Job job = new Job() {
			// Holds what run fetched so that onPostRun can pass it on. With a null listener, the
			// result is dropped.
			AlbumList mAlbumList;

			@Override
			protected void run() {
				mAlbumList = getAlbumListSync(context, pageNo, pageSize);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetAlbumList(mAlbumList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
		return job;
	}

	public AlbumList getAlbumListSync(Context context, final int pageNo,
			final int pageSize) {
		final AlbumList albumList = new AlbumList();
		// pageNo 0 is accepted, but pageSize must be at least 1. For example, pageNo=0 with
		// pageSize=20 goes on to the request, while pageNo=-1 or pageSize=0 returns the error
		// object without any request.
		if (pageNo < 0 || pageSize <= 0) {
			albumList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return albumList;
		}
		final String url = "http://openapi.baidu.com/rest/2.0/music/album/albumlist?";
		// The page size sent is whatever MusicHelper.getPageSize makes of the caller's value, not
		// the raw number.
		final int rn = MusicHelper.getPageSize(pageSize);
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("order", "0");
		params.put("is_recommend", "1");
		params.put("page_no", String.valueOf(pageNo));
		params.put("page_size", String.valueOf(rn));
		return new DataAcquirer<AlbumList>().acquire(context, url, params,
				albumList);
	}

	public Job getNewAlbumListAsync(final Context context, final int limit,
			final AlbumListener listener) {
		Job job = new Job() {
			AlbumList mAlbumList;

			@Override
			protected void run() {
				mAlbumList = getNewAlbumListSync(context, limit);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetNewAlbumList(mAlbumList);
				}
			}
		};
		// The Job is already submitted when the caller receives it, so the returned reference
		// serves only to track or control it.
		DataRequestThreadPool.submit(job);
		return job;

	}

	public AlbumList getNewAlbumListSync(Context context, final int limit) {
		final String url = "http://openapi.baidu.com/rest/2.0/music/plaza/recommendalbum?";
		final AlbumList albumList = new AlbumList();
		// Only a limit of 0 or below is rejected. The limit also serves as the page size after
		// passing through MusicHelper.getPageSize.
		if (limit <= 0) {
			albumList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return albumList;
		}
		final int rn = MusicHelper.getPageSize(limit);
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("page_size", String.valueOf(rn));
		return new DataAcquirer<AlbumList>().acquire(context, url, params,
				albumList);
	}

	public Album getAlbumSync(final Context context, final long albumId) {
		final String url = "http://openapi.baidu.com/rest/2.0/music/album/info?";
		final Album album = new Album();
		// Id 0 passes this check; only negative ids return the error object without a request.
		if (albumId < 0) {
			album.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return album;
		}
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("albumid", String.valueOf(albumId));
		return new DataAcquirer<Album>().acquire(context, url, params, album);
	}

	public Job getAlbumAsync(final Context context, final long albumId,
			final AlbumListener listener) {
		Job job = new Job() {
			Album mAlbum;

			@Override
			protected void run() {
				mAlbum = getAlbumSync(context, albumId);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetAlbum(mAlbum);
				}
			}
		};
		DataRequestThreadPool.submit(job);
		return job;
	}
}
