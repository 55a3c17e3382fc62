/*
 * Static access to the log table through one cached writable SQLiteDatabase. insertLog adds a row,
 * queryAllLog returns the action and data columns of every row, and clearLog deletes all rows.
 */
package com.baidu.music.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LogDatabaseHelper {
	private static final int DB_VERSION = 1;
	private static String DB_NAME = "baidu_log.db";

	private static SQLiteDatabase mDb;

	/** 把Log记录插入数据库 */
	public static long insertLog(Context context, ContentValues value) {
		SQLiteDatabase db = getDB(context);
		// Returns the new row id, or -1 if the insert fails.
		return db.insert(LogDbHelper.TABLE_LOG_DATAS, null, value);
	}

	public static Cursor queryAllLog(Context context) {
		SQLiteDatabase db = getDB(context);
		String[] colums = new String[] { LogDbHelper.LOG_COLOMN_ACTION,
				LogDbHelper.LOG_COLOMN_DATA };
		return db.query(LogDbHelper.TABLE_LOG_DATAS, colums, null, null, null,
				null, null);
	}

	public static void clearLog(Context context) {
		getDB(context).execSQL("delete from " + LogDbHelper.TABLE_LOG_DATAS);
	}

	private static SQLiteDatabase getDB(final Context context) {
		// 如果数据库未打开，重新打开数据库
		if (mDb == null || !mDb.isOpen()) {
			// Opened again when never opened or after being closed. The helper creates or upgrades
			// the table on this open.
			LogDbHelper helper = new LogDbHelper(context, DB_NAME, DB_VERSION);
			mDb = helper.getWritableDatabase();
		}
		return mDb;
	}

}
