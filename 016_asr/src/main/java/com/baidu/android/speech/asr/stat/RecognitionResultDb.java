/*
 * Stores recognition results in a local SQLite table, one row per result holding a time, an error
 * code, a command type, a command id and the result text. open must be called before adding,
 * querying or deleting, because it creates the helper and the writable database; close releases
 * them. Rows are read back through a cursor and removed by their _id values.
 */
package com.baidu.android.speech.asr.stat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class RecognitionResultDb {
    private static final String TAG = "RecognitionResultDb";
    private static final String DATABASE_NAME = "rrdata";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_RESULT = "result";

    // Columns for result table
    public static final String KEY_ROWID = "_id";
    public static final String KEY_TIME = "time";
    public static final String KEY_ERROR_CODE = "code";
    public static final String KEY_CMD_TYPE = "cmd_type";
    public static final String KEY_CMD_ID = "cmd_id";
    public static final String KEY_RESULT = "result";

    /**
     * time is declared as text while addRecogResult stores a long; SQLite's column affinity
     * converts the number to text when it is stored.
     */
    private static final String TABLE_RESULT_CREATE_SQL = "create table " + TABLE_RESULT + " (" + KEY_ROWID
            + " integer primary key autoincrement, " + KEY_TIME + " text, " + KEY_ERROR_CODE + " integer, "
            + KEY_CMD_TYPE + " integer, " + KEY_CMD_ID + " integer, " + KEY_RESULT + " text);";

    private DatabaseHelper mDbHelper;

    private SQLiteDatabase mDb;

    private Context mContext;

    public RecognitionResultDb(Context context) {
        mContext = context;
    }

    public void open() {
        mDbHelper = new DatabaseHelper(mContext);
        // On first use this creates the database file and runs onCreate to build the table.
        mDb = mDbHelper.getWritableDatabase();
    }

    public void addRecogResult(long time, int errorCode, int cmdType, int cmdId, String result) {
        ContentValues args = new ContentValues();
        args.put(KEY_TIME, time);
        args.put(KEY_ERROR_CODE, errorCode);
        args.put(KEY_CMD_TYPE, cmdType);
        args.put(KEY_CMD_ID, cmdId);
        args.put(KEY_RESULT, result);
        mDb.insert(TABLE_RESULT, null, args);
    }

    /**
     * Returns every row with no filter or order; the caller owns the returned cursor and must
     * close it.
     */
    public Cursor queryRecogResult() {
        Cursor cursor = mDb.query(TABLE_RESULT, new String[] {
                KEY_ROWID, KEY_TIME, KEY_ERROR_CODE, KEY_CMD_TYPE, KEY_CMD_ID, KEY_RESULT
        }, null, null, null, null, null);
        return cursor;
    }

    public void deleteRecogResult(List<Integer> rowIdList) {
        if (rowIdList == null || rowIdList.size() == 0) {
            return;
        }
        // Example: [3, 7, 9] builds "3,7,9,", trimming the trailing comma gives the where clause
        // "_id in (3,7,9)", and one statement deletes all three rows.
        String rowIds = "";
        for (int i = 0; i < rowIdList.size(); i++) {
            rowIds += rowIdList.get(i) + ",";
        }
        if (rowIds.length() > 0) {
            rowIds = rowIds.substring(0, rowIds.length() - 1);
            mDb.delete(TABLE_RESULT, "_id in (" + rowIds + ")", null);
        }
    }

    public void close() {
        // Closing the helper also closes mDb, and the context is cleared, so this object cannot be
        // opened again after close.
        mDbHelper.close();
        mContext = null;
    }

    class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_RESULT_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops every stored result and recreates the empty table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULT);
            onCreate(db);
        }
    }
}
