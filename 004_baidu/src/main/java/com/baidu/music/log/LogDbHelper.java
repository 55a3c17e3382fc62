/*
 * Opens the log database through SQLiteOpenHelper and defines its one table, which holds logged
 * actions, their data and an added time. The table is created on first open, and a version change
 * drops and rebuilds it.
 */
package com.baidu.music.log;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.utils.LogUtil;

class LogDbHelper extends SQLiteOpenHelper {

	public LogDbHelper(Context context, String name, int version) {
		// A null factory gives the default cursor.
		super(context, name, null, version);
	}

	public static final String TABLE_LOG_DATAS = "logdatas";
	public static final String LOG_COLOMN_ACTION = "action";
	public static final String LOG_COLOMN_DATA = "log_data";
	public static final String LOG_COLOMN_TIME = "added_time";

	private static final String TAG = "LogDbHelper";

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.d(TAG, "+++DatabaseHelper create new database!!!");
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.d(TAG, "+++updateDatabase,fromVersion:"+oldVersion + ",toVersion:"+newVersion);
        // All stored log rows are lost on upgrade, since the table is dropped before it is created
        // again.
        dropTable(db);
        createTable(db);
	}
	
    private void createTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " +TABLE_LOG_DATAS+ "( "
                    + "_id" + " INTEGER PRIMARY KEY, "
                    + LOG_COLOMN_TIME + " INTEGER, "
                    + LOG_COLOMN_ACTION + " TEXT, "
                    +LOG_COLOMN_DATA
                    + " TEXT" + ");");
        } catch (SQLException ex) {
            LogUtil.d(TAG, "++++couldn't create table in downloads database");
            // Rethrown so that opening the database fails rather than going on without a table.
            throw ex;
        }
    }
    
    private void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " +TABLE_LOG_DATAS);
        } catch (SQLException ex) {
            LogUtil.d(TAG, "++++ouldn't drop table in downloads database");
            // Rethrown so an upgrade stops before createTable runs.
            throw ex;
        }
    }

}
