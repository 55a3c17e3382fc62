/*
 * Keeps one SQLite database holding a single download table and serves content-provider style
 * query, insert, update and delete calls, each routed by matching the URI against two patterns
 * under the authority "TingMp3". getInstance lazily builds one shared helper, and later calls
 * reuse it. Query results come back wrapped in a cursor that forwards cross-process calls, and
 * writes notify observers of the URI through the context's content resolver. A schema upgrade
 * drops and recreates the table, so stored rows do not survive it.
 */
package com.baidu.music.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.baidu.utils.LogUtil;

public class DBHelper extends SQLiteOpenHelper {

	public static final int DATABASE_VERSION = 1;

	public static final String DATABASE_NAME = "TingMp3DB.db";

	public static final String TABLE_DOWNLOAD = "download";

	/**
	 * Match code for the whole-table URI "download", the only pattern that query, insert and
	 * delete accept.
	 */
	public static final int DOWNLOAD_ITEMS = 4;

	/**
	 * Match code for "download/<digits>", which only update handles.
	 */
	public static final int DOWNLOAD_ITEM_ID = 5;

	private static final UriMatcher URI_MATCHER;

	private static final String TAG = "DownloadDatabaseHelper";

	private Context mContext;

	static {
		// A URI that matches no pattern yields -1 and falls to the default branches; the codes
		// are the constants the switches compare against.
		URI_MATCHER = new UriMatcher(-1);
		URI_MATCHER.addURI("TingMp3", "download", DOWNLOAD_ITEMS);
		URI_MATCHER.addURI("TingMp3", "download/#", DOWNLOAD_ITEM_ID);
	}

	/**
	 * Volatile so that the unlocked read in getInstance sees a fully built helper once another
	 * thread has published it.
	 */
	private static volatile DBHelper instance = null;

	/**
	 * The first call fixes the database name and version, and later calls get the same instance
	 * with their arguments ignored.
	 */
	public static DBHelper getInstance(Context context, String dbName,
			int version) {
		if (instance != null) {
			return instance;
		}

		// The check is repeated under the lock so that two threads that both saw null still create
		// only one helper.
		synchronized (DBHelper.class) {
			if (instance == null) {
				instance = new DBHelper(context, dbName, version);
			}
			return instance;
		}
	}

	DBHelper(Context context, String name, int version) {
		super(context, name, null, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.d(TAG, "+++DatabaseHelper create new database!!!");
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		LogUtil.d(TAG, "+++updateDatabase,fromVersion:" + oldV + ",toVersion:"
				+ newV);
		dropTable(db);
		createTable(db);
	}

	private void createTable(SQLiteDatabase db) {
		try {
			// Because song_id is UNIQUE, a second row with an existing song_id fails to insert, so
			// db.insert returns -1 and insertInternal returns null.
			db.execSQL("CREATE TABLE IF NOT EXISTS download( _id INTEGER PRIMARY KEY"
							+ ",_data TEXT ,url TEXT , url_md TEXT ,singer_img TEXT"
							+ ",lyric_url TEXT , track_title TEXT,artist TEXT,album TEXT"
							+ ",file_type INTEGER , postfix TEXT ,total_bytes INTEGER"
							+ ",current_bytes INTEGER, save_path TEXT ,save_name TEXT"
							+ ",file_name TEXT,visibility INTEGER,control INTEGER"
							+ ",status INTEGER,added_time INTEGER,last_mod INTEGER "
							+ ",scanned INTEGER ,song_id INTEGER UNIQUE);");
		} catch (SQLException ex) {
			LogUtil.d(TAG, "++++couldn't create table in downloads database");
			// Rethrown after logging so that opening the database fails instead of going on
			// without the table.
			throw ex;
		}
	}

	private void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
		} catch (SQLException ex) {
			LogUtil.d(TAG, "++++ouldn't drop table in downloads database");
			throw ex;
		}
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int table = URI_MATCHER.match(uri);
		LogUtil.d(TAG, "+++query,url:" + uri + ",table:" + table);
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		if (null == db)
			return null;

		Cursor cursor = null;
		String orderby = sortOrder;
		// Only the whole-table URI can be queried; an item-ID URI or an unmatched one (code -1)
		// yields null.
		switch (table) {
		case DOWNLOAD_ITEMS:
			// With no sort order given, rows come newest first by added_time.
			if (null == sortOrder || 0 == sortOrder.length()) {
				orderby = "added_time DESC";
			}
			qb.setTables(TABLE_DOWNLOAD);

			if(selectionArgs!=null){
				for(String st : selectionArgs){
					LogUtil.d(TAG, "query string selectionArgs: " +st);
				}
			}

			cursor = qb.query(db, projection, selection, selectionArgs,
					null, null, orderby, null);
			break;
		default:
			return null;
		}
		if (cursor != null) {
			// The wrapper casts the cursor to CrossProcessCursor, which the SQLite cursors
			// returned by query implement.
			cursor = new ReadOnlyCursorWrapper(cursor);
		}
		return cursor;

	}

	/**
	 * On success observers get two notices: the new row's URI inside insertInternal, then the
	 * table URI here.
	 */
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri result = insertInternal(uri, initialValues);
		if (result != null) {
			mContext.getContentResolver().notifyChange(uri, null);
		}
		return result;
	}

	private Uri insertInternal(Uri uri, ContentValues values) {
		try {
			Uri returnUri = null;
			int match = URI_MATCHER.match(uri);
			LogUtil.d(TAG, "+++insertInternal,uri:" + uri + ",match:" + match);

			long rowId = 0;
			SQLiteDatabase db = getWritableDatabase();
			switch (match) {
			case DOWNLOAD_ITEMS:
				rowId = db.insert(TABLE_DOWNLOAD, "", values);
				// SQLiteDatabase.insert returns -1 on failure, so only a real row id builds a URI;
				// for example, id 7 gives the content URI followed by "/7".
				if (rowId > 0) {
					returnUri = Uri.parse(DBConfig.DownloadItemColumns
							.getContentUri() + "/" + rowId);
					mContext.getContentResolver().notifyChange(returnUri, null);
					LogUtil.d(TAG,
							"+++insert DOWNLOAD_ITEMS,newUri:" + returnUri);
				}
				break;
			default:
				break;
			}
			return returnUri;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int updateCount = 0;
		int match = URI_MATCHER.match(uri);
		LogUtil.d(TAG, "+++update,uri:" + uri + ",match:" + match);
		SQLiteDatabase db = getWritableDatabase();
		switch (match) {
		case DOWNLOAD_ITEMS:
			// Empty values skip the update and the count stays 0; an update exception is printed
			// and also leaves 0.
			if (values.size() > 0) {
				try {
					updateCount = db.update(TABLE_DOWNLOAD, values, where,
							whereArgs);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			break;
		case DOWNLOAD_ITEM_ID:
			// Segment 1 is the digits after "download", so "download/12" updates only the row
			// whose _id is 12, whatever where and whereArgs hold.
			String segId = uri.getPathSegments().get(1);
			long rowId = Long.parseLong(segId);
			String myWhere = "_id = " + rowId;
			if (values.size() > 0) {
				LogUtil.d(TAG, "+++DOWNLOAD_ITEM_ID,update ,mywhere:"
						+ myWhere);
				updateCount = db.update(TABLE_DOWNLOAD, values, myWhere, null);
			}
			// Observers are notified even when values were empty and nothing changed.
			mContext.getContentResolver().notifyChange(uri, null);
			break;
		default:
			LogUtil.d(TAG, "++unknown uri!");
			updateCount = 0;
		}
		
		return updateCount;
	}

	public int delete(Uri uri, String where, String[] whereArgs) {
		int delCount = 0;
		int match = URI_MATCHER.match(uri);
		LogUtil.d(TAG, "+++delete,uri:" + uri);
		SQLiteDatabase db = getWritableDatabase();
		switch (match) {
		case DOWNLOAD_ITEMS:
			// A null where deletes every row, and observers of the table URI are told in either
			// case.
			delCount = db.delete(TABLE_DOWNLOAD, where, whereArgs);
			mContext.getContentResolver().notifyChange(uri, null);
			break;
		default:
			break;
		}
		return delCount;
	}

	/**
	 * CursorWrapper alone does not implement CrossProcessCursor, so this class passes those three
	 * calls straight to the wrapped cursor.
	 */
	private class ReadOnlyCursorWrapper extends CursorWrapper implements
			CrossProcessCursor {
		private CrossProcessCursor mCursor;

		public ReadOnlyCursorWrapper(Cursor cursor) {
			super(cursor);
			mCursor = (CrossProcessCursor) cursor;
		}

		@Override
		public void fillWindow(int position, CursorWindow window) {
			mCursor.fillWindow(position, window);
		}

		@Override
		public CursorWindow getWindow() {
			return mCursor.getWindow();
		}

		@Override
		public boolean onMove(int oldPosition, int newPosition) {
			return mCursor.onMove(oldPosition, newPosition);
		}
	}

}
