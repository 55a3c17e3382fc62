/*
 * Keeps an index of cached responses in a table reached through SdkCacheProvider, with one row per
 * url, params hash and auth level that points to a file on disk. getCacheFile looks up a request
 * and either refreshes its access time or drops the row when it has expired or its file is gone.
 * insertCache adds the row, or replaces it, after a download. removeExpiredEntries deletes expired
 * rows and their files, then trims to the entry cap in access order. An expires value of -2
 * exempts a row from expiry in both checks.
 */
package com.baidu.android.account.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.baidu.android.account.util.LogUtil;
import com.baidu.android.account.util.NetworkUtil;
import com.baidu.android.account.util.SQLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class CacheFiles implements BaseColumns{
	public static final String CONTENT_NAME = "cache_content";
	static final String TABLE_NAME = CONTENT_NAME;

	public static final String URL = "URL";
	public static final String FILE_PATH = "file_path";
	public static final String UPDATE_TIME = "update_time";
	public static final String EXPIRES = "expires";// lifecycle
	public static final String ACCESS_TIME = "access_time";
	public static final String POSTHASH = "post_hash";
	public static final String AUTHLEVEL = "auth_level";

	/**
	 * Matches a row on url, params hash and auth level together; getCacheFile and insertCache fill
	 * its arguments in that order.
	 */
	private static final String WHERE = SQLUtil.getSelectionAnd(new String[] {
			URL, POSTHASH, AUTHLEVEL });
	/**
	 * Matches a single row by id, so the sweep can delete rows one at a time.
	 */
	private static final String WHERE_ID = SQLUtil
			.getSelectionAnd(new String[] { _ID });

	/**
	 * Returns the cached file for a request whose url, params and auth level
	 * match an entry, if the file exists. An expires value of -2 means the
	 * entry never expires; otherwise an expired entry is dropped when the
	 * network is available.
	 */
	public static File getCacheFile(Context context, CacheManager cacheManager,
			RequestInfo requestInfo) {
		File localfile = null;

		// The key is the uri, then the params' hashCode as text or "0" when there are no params,
		// then the auth level. insertCache builds it the same way, so lookups find the rows it
		// inserted.
		String whereArgs[] = new String[3];
		whereArgs[0] = requestInfo.mUri;
		if (null != requestInfo.mParams)
			whereArgs[1] = String.valueOf(requestInfo.mParams.hashCode());
		else
			whereArgs[1] = "0";
		whereArgs[2] = String.valueOf(requestInfo.mAuthLevel);

		SdkCacheProvider mSdkCacheProvider = SdkCacheProvider
				.getInstance(context);
		Cursor cursor = mSdkCacheProvider.query(null, WHERE, whereArgs, null);
		try {
			// Only the first matching row is read.
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndexOrThrow(FILE_PATH);
				String filePath = cursor.getString(index);
				long expires = cursor.getLong(cursor
						.getColumnIndexOrThrow(EXPIRES));
				long updateTime = cursor.getLong(cursor
						.getColumnIndexOrThrow(UPDATE_TIME));

				localfile = new File(filePath);
				if (localfile.exists()) {
					if (expires == -2L) {
						ContentValues values = new ContentValues();
						values.put(CacheFiles.ACCESS_TIME,
								System.currentTimeMillis());
						mSdkCacheProvider.update(values, WHERE, whereArgs);
					} else {
						long currentTime = System.currentTimeMillis();
						// An entry has expired when now is past updateTime + expires: updateTime
						// 1,000 and expires 500 at now 1,600 gives 100 > 0. When offline, an
						// expired file is still returned and its access time is refreshed.
						if ((currentTime - (expires + updateTime) > 0)
								&& NetworkUtil.isNetworkAvailable(context)) {
							// expired: drop the entry so it is fetched again
							mSdkCacheProvider.delete(WHERE, whereArgs);
							localfile = null;
						} else {
							ContentValues values = new ContentValues();
							values.put(CacheFiles.ACCESS_TIME,
									currentTime);
							mSdkCacheProvider.update(values, WHERE, whereArgs);
						}
					}
				} else {
					// A row whose file is gone is deleted, and null is returned.
					localfile = null;
					mSdkCacheProvider.delete(WHERE, whereArgs);
				}
			}
		} catch (Exception e) {
			// Errors are logged, not thrown, and the method then returns whatever localfile held
			// when the error occurred.
			LogUtil.e(CacheConstants.TAG, e.getLocalizedMessage(), e);
		} finally {
			try {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
		return localfile;
	}

	static void insertCache(Context context, RequestInfo requestInfo,
			File downloadedFile) {
		String whereArgs[] = new String[3];
		whereArgs[0] = requestInfo.mUri;
		if (null != requestInfo.mParams) {
			whereArgs[1] = String.valueOf(requestInfo.mParams.hashCode());
		} else {
			whereArgs[1] = "0";
		}
		whereArgs[2] = String.valueOf(requestInfo.mAuthLevel);

		SdkCacheProvider mSdkCacheProvider = SdkCacheProvider
				.getInstance(context);

		ContentValues values = new ContentValues();
		values.put(URL, requestInfo.mUri);
		values.put(CacheFiles.FILE_PATH, downloadedFile.getAbsolutePath());
		values.put(CacheFiles.EXPIRES, requestInfo.mExpires);
		// The stored hash is the same text used in the where clause, so getCacheFile matches this
		// row.
		values.put(POSTHASH, whereArgs[1]);
		values.put(AUTHLEVEL, requestInfo.mAuthLevel);
		// Updates the row that has the same key when one exists and inserts otherwise, rather than
		// adding a duplicate.
		Cursor cursor = mSdkCacheProvider.query(null, WHERE, whereArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			mSdkCacheProvider.update(values, WHERE, whereArgs);
		} else {
			mSdkCacheProvider.insert(values);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	static void removeCache(Context context, String where,
			String selectionArgs[]) {
		SdkCacheProvider mSdkCacheProvider = SdkCacheProvider
				.getInstance(context);
		mSdkCacheProvider.delete(where, selectionArgs);
	}

	static void removeExpiredEntries(Context context) {
		// Holding the class lock keeps two sweeps in this process from interleaving their deletes.
		synchronized (CacheFiles.class) {
			String[] projection = { _ID, FILE_PATH, UPDATE_TIME, ACCESS_TIME,
					EXPIRES };
			SdkCacheProvider mCacheProvider = SdkCacheProvider
					.getInstance(context);
			Cursor cursor = mCacheProvider.query(projection, null, null, null);
			if (cursor != null) {
				int rows = cursor.getCount();
				ArrayList<CacheInfo> list = new ArrayList<CacheInfo>(rows);

				for (int i = 0; i < rows; i++) {
					cursor.moveToPosition(i);

					CacheInfo cacheInfo = new CacheInfo();
					cacheInfo.id = cursor.getInt(cursor.getColumnIndex(_ID));
					cacheInfo.filePath = cursor.getString(cursor
							.getColumnIndex(FILE_PATH));
					cacheInfo.updateTime = cursor.getLong(cursor
							.getColumnIndex(UPDATE_TIME));
					cacheInfo.accessTime = cursor.getLong(cursor
							.getColumnIndex(ACCESS_TIME));
					cacheInfo.expires = cursor.getLong(cursor
							.getColumnIndex(EXPIRES));

					list.add(cacheInfo);
				}
				cursor.close();

				// The loop below stops at the first entry that is still valid, so it relies on
				// this sort to put expired entries first; -2 entries are skipped without stopping
				// it.
				Collections.sort(list, new ListSortor.CacheExpiredSortor());

				long currentTime = System.currentTimeMillis();
				for (Iterator<CacheInfo> iter = list.iterator(); iter.hasNext();) {
					CacheInfo cacheInfo = iter.next();
					// -2: entry never expires
					if (cacheInfo.expires == -2L)
						continue;
					// An entry is still valid when updateTime + expires is after now: 1,000 + 500
					// at now 1,200 is still valid.
					if (cacheInfo.updateTime + cacheInfo.expires > currentTime) {
						break;
					}
					if (!TextUtils.isEmpty(cacheInfo.filePath)) {
						File file = new File(cacheInfo.filePath);
						file.delete();
					}
					mCacheProvider.delete(WHERE_ID,
							new String[] { String.valueOf(cacheInfo.id) });
					iter.remove();
				}
				// Past the cap, entries are sorted by access and deleted from the tail: with 2005
				// entries left, indices 2004 down to 2000 go, which leaves 2000. Walking downward
				// keeps the remaining indices valid as list.remove shrinks the list.
				if (list.size() > CacheConstants.MAX_CACHES) {
					Collections.sort(list, new ListSortor.CacheAccessSortor());
					for (int i = list.size() - 1; i >= CacheConstants.MAX_CACHES; i--) {
						CacheInfo cacheInfo = list.get(i);
						if (!TextUtils.isEmpty(cacheInfo.filePath)) {
							File file = new File(cacheInfo.filePath);
							file.delete();
						}
						mCacheProvider.delete(WHERE_ID, new String[] { String
								.valueOf(cacheInfo.id) });
						list.remove(i);
					}
				}
			}
		}

	}

	static final void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();

		sb.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(URL).append(" TEXT NOT NULL, ");
		sb.append(FILE_PATH).append(" TEXT NOT NULL, ");
		sb.append(UPDATE_TIME).append(" LONG NOT NULL, ");
		sb.append(EXPIRES).append(" LONG NOT NULL, ");
		sb.append(ACCESS_TIME).append(" LONG NOT NULL, ");
		sb.append(POSTHASH).append(" INTEGER NOT NULL DEFAULT 0, ");
		sb.append(AUTHLEVEL).append(" INTEGER NOT NULL DEFAULT 0");

		SQLUtil.createTable(db, TABLE_NAME, sb.toString());
	}
}
