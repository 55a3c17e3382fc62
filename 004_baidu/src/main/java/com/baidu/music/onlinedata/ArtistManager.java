/*
 * Fetches artist data from the remote music open API: hot artist pages, an artist's albums and
 * songs, one artist's details, and artists filtered by sex and area codes. Every query is split
 * into a Sync method and an Async method. The Sync method validates input, fills a string
 * parameter map and hands fetching to DataAcquirer along with a new result object. The Async
 * method runs that Sync method inside a Job on DataRequestThreadPool and reports to a listener
 * callback. Bad arguments skip the network and return the new object marked
 * ERROR_INVALID_PARAMETER. The area query reports through the nested AreaArtistListener rather
 * than ArtistListener.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.AlbumList;
import com.baidu.music.model.Artist;
import com.baidu.music.model.ArtistInArea;
import com.baidu.music.model.ArtistList;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.MusicList;
import com.baidu.utils.TextUtil;

import java.util.HashMap;

public class ArtistManager {

	/**
	 * Callbacks for the async queries. Each receives the result object even when it carries an
	 * error code, and is called only when a non-null listener was given.
	 */
	public static interface ArtistListener {

		void onGetHotArtistList(ArtistList artist);

		void onGetArtistAlbumList(AlbumList albumList);

		void onGetArtistMusicList(MusicList musicList);

		void onGetArtist(Artist artist);

		/**
		 * A separate callback type for getArtistListInArea, so callers of that query need not
		 * implement the four artist callbacks.
		 */
		public interface AreaArtistListener {

			void onGetArtistInArea(ArtistInArea artArea);

		}

	}

	/**
	 * The volatile single instance, read without the lock on the fast path of getInstance.
	 */
	private static volatile ArtistManager instance;

	protected ArtistManager(Context context) {
	}

	/**
	 * Uses double-checked locking. The context goes to a constructor that does not keep it, so the
	 * first caller's context has no lasting effect.
	 */
	protected static ArtistManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (ArtistManager.class) {
			if (instance == null) {
				instance = new ArtistManager(context);
			}
		}
		return instance;
	}

	public Job getHotArtistListAsync(final Context context, final int pageNo,
			final int pageSize, final ArtistListener listener) {
		Job job = new Job() {

			// Carries the result from run to onPostRun for the listener.
			ArtistList mArtistList;

			@Override
			protected void run() {
				mArtistList = getHotArtistListSync(context, pageNo, pageSize);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetHotArtistList(mArtistList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
		return job;
	}

	// 获取 性别地区
	public static final String SEX_TYPE_MAN = "0";
	/**
	 * The sex codes are plain strings, sent unchanged as the sex parameter of getArtistListSync.
	 */
	public static final String SEX_TYPE_WOMAN = "1";
	public static final String SEX_TYPE_COMBINATION = "2";
	public static final String SEX_TYPE_OTHER = "3";
	public static final String SEX_TYPE_ALL = "5";

	/**
	 * The area codes are plain strings, sent unchanged as the area parameter of getArtistListSync.
	 */
	public static final String AREA_TYPE_CHINA = "0";

	public static final String AREA_TYPE_EUROPE = "2";
	public static final String AREA_TYPE_JAPANANDKOREA = "3";
	public static final String AREA_TYPE_OTHER = "4";
	public static final String AREA_TYPE_ALL = "5";

	/**
	 * Unlike the other async methods, this one returns nothing, so the caller cannot hold the Job.
	 * The result arrives only through the AreaArtistListener.
	 */
	public void getArtistListInArea(final Context context, final String sex,
			final String area, final ArtistListener.AreaArtistListener listener) {
		Job job = new Job() {

			ArtistInArea artArea;

			@Override
			protected void run() {
				artArea = getArtistListSync(context, sex, area);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetArtistInArea(artArea);
				}
			}
		};
		DataRequestThreadPool.submit(job);

	}

	public ArtistList getHotArtistListSync(Context context, final int pageNo,
			final int pageSize) {
		final ArtistList artistList = new ArtistList();
		// Uses the same bounds as the album pages: pageNo from 0 up and pageSize from 1 up. For
		// example, pageNo=-1 returns the error object without any request.
		if (pageNo < 0 || pageSize <= 0) {
			artistList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return artistList;
		}
		final String url = "http://openapi.baidu.com/rest/2.0/music/artist/artistlist?";
		final int rn = MusicHelper.getPageSize(pageSize);
		final HashMap<String, String> params = new HashMap<String, String>();
		// The order parameter is fixed. Numbers become decimal strings by concatenation, so pageNo
		// 3 is sent as "3".
		params.put("order", "1");
		params.put("page_no", pageNo + "");
		params.put("page_size", rn + "");
		return new DataAcquirer<ArtistList>().acquire(context, url, params,
				artistList);
	}

	/**
	 * 获取 歌手地区 列表
	 * 
	 * @param context
	 * @param sex
	 *            性别，见 SEX_TYPE_*
	 * @param area
	 *            地区，见 AREA_TYPE_*
	 * @return ArtistInArea
	 */
	private ArtistInArea getArtistListSync(Context context, String sex,
			String area) {
		ArtistInArea artArea = new ArtistInArea();
		// The call is rejected only when both filters are empty. With just one empty, such as sex
		// "0" and area "", the request still goes out and the empty or null value is put into the
		// map as given.
		if (TextUtil.isEmpty(sex) && TextUtil.isEmpty(area)) {
			artArea.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return artArea;
		}
		final String url = "http://openapi.baidu.com/rest/2.0/music/plaza/getArtistPlaza?";
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("sex", sex);
		params.put("area", area);// 地区
		return new DataAcquirer<ArtistInArea>().acquire(context, url, params,
				artArea);
	}

	/**
	 * 获取指定歌手的专辑列表
	 * 
	 * @param artistId
	 *            歌手id
	 * @param pageNo
	 *            页码
	 * @param pageSize
	 *            分页大小
	 * @return Job
	 */
	public Job getArtistAlbumListAsync(final Context context,
			final int artistId, final int pageNo, final int pageSize,
			final ArtistListener listener) {
		Job job = new Job() {
			AlbumList mAlbumList;

			@Override
			protected void run() {
				// Paging checks and page-size adjustment both happen inside the Sync method, so
				// this Job adds no validation of its own.
				mAlbumList = getArtistAlbumListSync(context, artistId, pageNo,
						pageSize);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetArtistAlbumList(mAlbumList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
		return job;
	}

	/**
	 * 获取指定歌手的专辑列表
	 * 
	 * @param artistId
	 *            歌手id
	 * @param pageNo
	 *            页码
	 * @param pageSize
	 *            分页大小
	 * @return AlbumList
	 */
	public AlbumList getArtistAlbumListSync(Context context,
			final int artistId, final int pageNo, final int pageSize) {
		final AlbumList albumList = new AlbumList();
		// Only the paging values are checked here. The artistId is not range checked, so a
		// negative id still produces a request.
		if (pageNo < 0 || pageSize <= 0) {
			albumList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return albumList;
		}
		final String url = "http://openapi.baidu.com/rest/2.0/music/artist/albumlist?";
		final int rn = MusicHelper.getPageSize(pageSize);
		final HashMap<String, String> params = new HashMap<String, String>();
		// The id is sent as a decimal string, so artistId 42 becomes "42".
		params.put("artistid", String.valueOf(artistId));
		params.put("page_no", String.valueOf(pageNo));
		params.put("page_size", String.valueOf(rn));
		return new DataAcquirer<AlbumList>().acquire(context, url, params,
				albumList);
	}

	/**
	 * 获取指定歌手的歌曲列表
	 * 
	 * @param context
	 * @param artistId
	 *            歌手id
	 * @param pageNo
	 *            页码
	 * @param pageSize
	 *            分页大小
	 * @return Job
	 */
	public Job getArtistMusicListAsync(final Context context,
			final int artistId, final int pageNo, final int pageSize,
			final ArtistListener listener) {
		Job job = new Job() {
			MusicList mMusicList;

			@Override
			protected void run() {
				mMusicList = getArtistMusicListSync(context, artistId, pageNo,
						pageSize);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetArtistMusicList(mMusicList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
		return job;
	}

	/**
	 * 获取指定歌手的歌曲列表
	 * 
	 * @param artistId
	 *            歌手id
	 * @param pageNo
	 *            页码
	 * @param pageSize
	 *            分页大小
	 * @return MusicList
	 */
	public MusicList getArtistMusicListSync(Context context,
			final int artistId, final int pageNo, final int pageSize) {
		final MusicList musicList = new MusicList();
		// Uses the same paging bounds as the album list: pageNo of 0 or more and pageSize of 1 or
		// more. The id is not checked.
		if (pageNo < 0 || pageSize <= 0) {
			musicList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return musicList;
		}

		final String mArtistId = String.valueOf(artistId);
		final String url = "http://openapi.baidu.com/rest/2.0/music/artist/songlist?";
		// As in the other paged queries, the page size sent is the value returned by
		// MusicHelper.getPageSize, not pageSize itself.
		final int rn = MusicHelper.getPageSize(pageSize);
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("artistid", mArtistId);
		params.put("page_no", String.valueOf(pageNo));
		params.put("page_size", String.valueOf(rn));
		return new DataAcquirer<MusicList>().acquire(context, url, params,
				musicList);
	}

	/**
	 * 获取指定歌手的歌手信息
	 * 
	 * @param artistId
	 *            歌手id
	 * @return Job
	 */
	public Job getArtistAsync(final Context context, final int artistId,
			final ArtistListener listener) {
		Job job = new Job() {
			Artist mArtist;

			@Override
			protected void run() {
				// Validation happens inside getArtistSync, so an invalid id still reaches the
				// listener, as an Artist carrying the error code.
				mArtist = getArtistSync(context, artistId);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetArtist(mArtist);
				}
			}
		};
		DataRequestThreadPool.submit(job);
		return job;
	}

	/**
	 * 获取指定歌手的歌手信息
	 * 
	 * @param artistId
	 *            歌手id
	 * @return Artist
	 */
	public Artist getArtistSync(Context context, final int artistId) {
		final Artist artist = new Artist();
		final String url = "http://openapi.baidu.com/rest/2.0/music/artist/info?";
		// Unlike the list methods, this one checks the id: negative ids return the error object,
		// while 0 and above are sent.
		if (artistId < 0) {
			artist.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return artist;
		}
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("artistid", String.valueOf(artistId));
		return new DataAcquirer<Artist>().acquire(context, url, params, artist);
	}
}
